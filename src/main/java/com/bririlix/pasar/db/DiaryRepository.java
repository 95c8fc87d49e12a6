/*
 * Static helpers that reach the diary table through a fresh session from DatabaseManager on every
 * call.
 */
package com.bririlix.pasar.db;

import com.greendao.gen.DiaryDao;

import java.util.List;

public class DiaryRepository {

    public static List<Diary> getAll() {
        return getDiaryDao().loadAll();
    }

    public static void insert(Diary diary) {
        getDiaryDao().insert(diary);
    }

    private static DiaryDao getDiaryDao() {
        return DatabaseManager.getInstance().getDaoSession().getDiaryDao();
    }
}
