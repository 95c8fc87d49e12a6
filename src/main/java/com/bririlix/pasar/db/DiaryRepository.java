package com.bririlix.pasar.db;

import com.greendao.gen.DaoSession;
import com.greendao.gen.DiaryDao;

import java.util.List;

public class DiaryRepository {

    /**
     * Loads every row in one call, with no paging or ordering applied here.
     */
    public static List<Diary> getAll() {
        DiaryDao diaryDao = getDiaryDao();
        List<Diary> diaryList = diaryDao.loadAll();
        return diaryList;
    }

    public static void insert(Diary diary) {
        DiaryDao diaryDao = getDiaryDao();
        diaryDao.insert(diary);
    }

    /**
     * Each call takes a new session from DatabaseManager.
     */
    private static DiaryDao getDiaryDao() {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        DaoSession daoSession = databaseManager.getDaoSession();
        return daoSession.getDiaryDao();
    }
}
