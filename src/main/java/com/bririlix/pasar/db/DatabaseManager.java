/*
 * Opens the greenDAO database toolApp.db once, through a lazily built double-checked singleton,
 * and hands out sessions bound to it.
 */
package com.bririlix.pasar.db;

import com.greendao.gen.DaoMaster;
import com.greendao.gen.DaoSession;
import com.bririlix.pasar.base.ToolApplication;

public class DatabaseManager {
    /**
     * volatile lets the unsynchronized first check see a fully built instance.
     */
    private static volatile DatabaseManager instance;
    private DaoSession daoSession;
    private DaoMaster daoMaster;

    private DatabaseManager() {

        if (instance == null) {
            DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(ToolApplication.getAppContext(), "toolApp.db");
            daoMaster = new DaoMaster(openHelper.getWritableDatabase());
            daoSession = daoMaster.newSession();

        }
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every call builds a new session over the same DaoMaster and overwrites the stored one, so
     * two calls return different sessions.
     */
    public DaoSession getDaoSession() {
        daoSession = daoMaster.newSession();
        return daoSession;
    }
}
