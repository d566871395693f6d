package com.eldalix.ttm.backend.core.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.eldalix.ttm.backend.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.database.model.DbAvatar;
import com.eldalix.ttm.backend.database.model.DbRequest;
import com.yahoo.squidb.android.SQLiteOpenHelperWrapper;
import com.yahoo.squidb.data.ISQLiteDatabase;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.InCollectionCriterion;
import com.yahoo.squidb.sql.Operator;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.Table;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Real SQL (Robolectric's SQLite) through the first commit's models and AppDatabase, with the queries its callers build. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class AppDatabaseTest {

    private AppDatabase database;

    @Before
    public void open() {
        // Installed as MyApp installs it; the database opens through it.
        OpenHelperCreator.setInstance(new OpenHelperCreator() {
            @Override
            public ISQLiteOpenHelper createOpenHelper(String name, SquidDatabase.OpenHelperDelegate delegate, int version) {
                return new SQLiteOpenHelperWrapper(RuntimeEnvironment.getApplication(), name, delegate, version);
            }
        });
        database = new AppDatabase() {
            public String getName() {
                return "test.db";
            }

            protected int getVersion() {
                return 1;
            }

            protected Table[] getTables() {
                return new Table[]{DbRequest.table, DbActivityLogSession.table, DbActivityLogEvent.table, DbAvatar.table};
            }

            protected boolean onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
                return true;
            }
        };
    }

    @Test
    public void requestQueuePersistsAndReplaysOldestFirst() {
        for (String json : new String[]{"{\"n\":1}", "{\"n\":2}"}) {
            DbRequest request = new DbRequest();
            request.set(DbRequest.jsonData, json);
            request.set(DbRequest.operation, 0);
            request.set(DbRequest.fileContent, json.getBytes());
            database.persist(request);
        }
        Query oldest = Query.select(DbRequest.properties).orderBy(Order.asc(DbRequest.rowId)).limit(1);
        DbRequest first = database.queryModels(DbRequest.class, oldest).get(0);
        assertEquals("{\"n\":1}", first.getJsonData());
        assertArrayEquals("{\"n\":1}".getBytes(), first.get(DbRequest.fileContent));

        // A failed try is written back to the same row, not queued again.
        first.set(DbRequest.errorCode, 500);
        database.persist(first);
        assertEquals(2, database.count(DbRequest.class, null));

        database.delete(DbRequest.class, first.getRowId());
        assertEquals("{\"n\":2}", database.queryModels(DbRequest.class, oldest).get(0).getJsonData());
    }

    @Test
    public void completeSessionNotYetUploadedIsQueuedAtStart() {
        long complete = session(true, false);
        session(true, true);
        session(null, false); // isComplete left to its default, false

        // MyApp's start query.
        List<DbActivityLogSession> queued = database.queryModels(DbActivityLogSession.class,
                Query.select(DbActivityLogSession.properties).where(DbActivityLogSession.isComplete.isTrue()
                        .and(DbActivityLogSession.structureUploaded.isFalse())));
        assertEquals(1, queued.size());
        assertEquals(complete, queued.get(0).getRowId());
        assertEquals("m" + complete, queued.get(0).getMonitoringId());
    }

    @Test
    public void awakeEventsWithFilesNotUploadedComeInOrder() {
        long sessionId = session(true, true);
        event(sessionId, 20, "b.ogg", false);
        event(sessionId, 10, "a.ogg", false);
        event(sessionId, 5, null, false);
        event(sessionId, 1, "c.ogg", true);

        // ActivityLogSyncManager's query.
        List<DbActivityLogEvent> events = database.queryModels(DbActivityLogEvent.class, Query.select(DbActivityLogEvent.properties)
                .where(DbActivityLogEvent.duration.isNotNull())
                .where(DbActivityLogEvent.fileName.isNotNull())
                .where(DbActivityLogEvent.isComplete.isTrue())
                .where(DbActivityLogEvent.isFileUploaded.isFalse())
                .where(DbActivityLogEvent.sessionId.eq(sessionId))
                .orderBy(Order.asc(DbActivityLogEvent.start)));
        assertEquals(Arrays.asList("a.ogg", "b.ogg"), Arrays.asList(events.get(0).getFileName(), events.get(1).getFileName()));
    }

    @Test
    public void avatarsMissingOnServerAreDeleted() {
        for (String serverId : new String[]{"a", "b", "c"}) {
            DbAvatar avatar = new DbAvatar();
            avatar.set(DbAvatar.serverId, serverId);
            database.persist(avatar);
        }
        // AvatarsSynchronizationProvider's cleanup.
        database.deleteWhere(DbAvatar.class, new InCollectionCriterion(DbAvatar.serverId, Operator.notIn, Arrays.asList("a", "c")));
        List<DbAvatar> left = database.queryModels(DbAvatar.class, Query.select(DbAvatar.properties).orderBy(Order.asc(DbAvatar.serverId)));
        assertEquals(Arrays.asList("a", "c"), Arrays.asList(left.get(0).getServerId(), left.get(1).getServerId()));
        assertFalse(left.get(0).get(DbAvatar.deleted));
    }

    private long session(Boolean isComplete, boolean structureUploaded) {
        DbActivityLogSession session = new DbActivityLogSession();
        if (isComplete != null) {
            session.set(DbActivityLogSession.isComplete, isComplete);
        }
        session.set(DbActivityLogSession.structureUploaded, structureUploaded);
        database.persist(session);
        session.set(DbActivityLogSession.monitoringId, "m" + session.getRowId());
        database.persist(session);
        return session.getRowId();
    }

    private void event(long sessionId, long start, String fileName, boolean uploaded) {
        DbActivityLogEvent event = new DbActivityLogEvent();
        event.set(DbActivityLogEvent.sessionId, sessionId);
        event.set(DbActivityLogEvent.start, start);
        event.set(DbActivityLogEvent.fileName, fileName);
        event.set(DbActivityLogEvent.isComplete, true);
        event.set(DbActivityLogEvent.isFileUploaded, uploaded);
        database.persist(event);
    }
}
