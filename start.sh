#!/bin/sh
# Starts the app under Robolectric (Launcher) with the stand-in server from stubs/standin on port 8089.
# ./start.sh SECONDS [grant|refuse] [STEP ...]; ADS=FILE gives the server another ads file, SERVER=off starts none.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.excludeTypes=aar
CP=target/test-classes:target/classes:$(cat target/classpath.txt)
if [ "${SERVER:-on}" != off ]; then
  java -cp "$CP" standin.StandInServer "${ADS:-stubs/standin/ads.json}" 8089 &
  trap 'kill $!' EXIT
  sleep 1
fi
java -Drobolectric.usePreinstrumentedJars=false -Dpasar.server=http://127.0.0.1:8089 -cp "$CP" com.bririlix.pasar.Launcher "$@"
