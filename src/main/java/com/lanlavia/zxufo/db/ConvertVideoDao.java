/*
 * Thin data-access wrapper around the application's shared LiteOrm instance for ConvertVideoBean
 * rows: it lists all rows, lists them newest first, inserts one row and deletes one row. A single
 * instance is created lazily on first request and takes BaseApplication.liteOrm at that moment, so
 * that field must already be set by then. Every call goes straight to LiteOrm with no caching.
 */
package com.lanlavia.zxufo.db;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.lanlavia.zxufo.BaseApplication;

import java.util.List;

/**
 * @package： com.lanlavia.zxufo.db
 * @description： convertVideoBean 操作类
 */

public class ConvertVideoDao {
    private static final String TAG = "ConvertVideoDao";
    private LiteOrm liteOrm;
    private static ConvertVideoDao mInstance;

    public static ConvertVideoDao getInstance() {
        if (mInstance == null) {
            mInstance = new ConvertVideoDao();
        }
        return mInstance;
    }

    private ConvertVideoDao() {
        // The ORM reference is read once here, so a later change to BaseApplication.liteOrm is not
        // seen by this instance.
        liteOrm = BaseApplication.liteOrm;
    }

    /**
     * 查询所有数据
     */
    public List<ConvertVideoBean> getQueryAll() {
        return liteOrm.query(ConvertVideoBean.class);
    }

    /**
     * 查询所有数据
     * 并且根据时间降序查
     */
    public List<ConvertVideoBean> getAllNewestFirst() {
        // Rows come back newest first by the "timestamp" column; no limit or offset is set.
        QueryBuilder qb = new QueryBuilder(ConvertVideoBean.class);
        qb.appendOrderDescBy("timestamp");
        return liteOrm.query(qb);
    }

    /**
     * 插入
     */
    public void insert(ConvertVideoBean convertVideoBean) {
        liteOrm.insert(convertVideoBean);
    }

    /**
     * 删除
     */
    public void delete(ConvertVideoBean convertVideoBean) {
        liteOrm.delete(convertVideoBean);
    }
}
