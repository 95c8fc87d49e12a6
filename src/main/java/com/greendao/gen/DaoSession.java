/*
 * Holds one DiaryDao per session, built from a copy of the master's config so that each session
 * gets its own identity scope.
 */
package com.greendao.gen;

import com.bririlix.pasar.db.Diary;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DiaryDao diaryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloning keeps the scope set on the next line off the config shared through DaoMaster, so
        // sessions do not share one cache.
        DaoConfig diaryDaoConfig = daoConfigMap.get(DiaryDao.class).clone();
        diaryDaoConfig.initIdentityScope(type);
        diaryDao = new DiaryDao(diaryDaoConfig, this);
        registerDao(Diary.class, diaryDao);
    }

    public DiaryDao getDiaryDao() {
        return diaryDao;
    }
}
