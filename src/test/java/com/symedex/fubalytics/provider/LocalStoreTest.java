/*
 * Robolectric tests of the content provider and DatabaseHelper: they save lookup rows, games and
 * upload-queue videos through batches and inserts, then read them back through the resolver and
 * the helper's cursor readers. Each test expects to start on empty tables, since exact row counts
 * are asserted. saveAllLookups and insertQueueVideo supply fixed values that the assertions later
 * check field by field, so changing a value there means changing the matching assertion.
 */
package com.symedex.fubalytics.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.symedex.fubalytics.model.EventType;
import com.symedex.fubalytics.model.Game;
import com.symedex.fubalytics.model.GamePhase;
import com.symedex.fubalytics.model.PlayersByRecording;
import com.symedex.fubalytics.model.TagType;
import com.symedex.fubalytics.model.TeamRank;
import com.symedex.fubalytics.model.TeamType;
import com.symedex.fubalytics.model.UploadQueueVideo;
import com.symedex.fubalytics.model.VideoEnums;
import com.symedex.fubalytics.provider.projections.QueryEventTypes;
import com.symedex.fubalytics.provider.projections.QueryGamePhases;
import com.symedex.fubalytics.provider.projections.QueryPlayers;
import com.symedex.fubalytics.provider.projections.QueryTagTypes;
import com.symedex.fubalytics.provider.projections.QueryTeamRanks;
import com.symedex.fubalytics.provider.projections.QueryTeamTypes;
import com.symedex.fubalytics.provider.projections.QueryUploadQueueVideosWithTag;
import com.symedex.fubalytics.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    /**
     * Every applyBatch call in these tests targets this authority.
     */
    private static final String AUTHORITY = FubalyticsContract.CONTENT_AUTHORITY;

    /**
     * Built when the test instance is created, so Utils.setContext must already have run by then.
     */
    private final ContentResolver mResolver = Utils.getContext().getContentResolver();
    private final DatabaseHelper mHelper = DatabaseHelper.getInst();

    /**
     * Group id, color and icon path are fixed; the icon path follows the id, so id 9 gives
     * "/icons/9.png", which the reader test checks.
     */
    private static TagType tagType(int id, String name, boolean positive) {
        TagType tag = new TagType();
        tag.setId(id);
        tag.setTag_group_id(3);
        tag.setName(name);
        tag.setColor("#00ff00");
        tag.setPositive(positive);
        tag.setIcon_path("/icons/" + id + ".png");
        return tag;
    }

    /**
     * Returns every row of the URI with the given columns, unfiltered and in the provider's
     * default order.
     */
    private Cursor query(Uri uri, String[] projection) {
        return mResolver.query(uri, projection, null, null, null);
    }

    private int count(Uri uri) {
        // A null projection asks for all columns; only the row count is used, and the cursor is
        // closed before returning.
        Cursor cursor = mResolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void secondInsertWithTheSameServerIdUpdatesTheTagType() throws Exception {
        // Both saves use server id 7; the second carries another name and the opposite positive
        // flag.
        mResolver.applyBatch(AUTHORITY, mHelper.saveTagTypes(Arrays.asList(tagType(7, "Shot", true))));
        mResolver.applyBatch(AUTHORITY, mHelper.saveTagTypes(Arrays.asList(tagType(7, "Goal", false))));

        List<TagType> tags = mHelper.getTagTypesForCursor(query(FubalyticsContract.TagTypes.CONTENT_URI, QueryTagTypes.PROJECTION_SIMPLE));
        // One row holding the second save's values shows that the save replaced the row rather
        // than adding one.
        assertEquals(1, tags.size());
        assertEquals("Goal", tags.get(0).getName());
        assertFalse(tags.get(0).isPositive());
    }

    @Test
    public void batchWhoseLastOperationFailsLeavesNothingBehind() {
        // The two valid inserts come first, so any remaining row would show they were committed
        // despite the later failure.
        ArrayList<ContentProviderOperation> ops = mHelper.saveTagTypes(Arrays.asList(tagType(1, "Shot", true), tagType(2, "Foul", false)));
        // the name is NOT NULL, so this insert fails
        ops.add(ContentProviderOperation.newInsert(FubalyticsContract.TagTypes.CONTENT_URI)
                .withValue("id", 3).withValue("positive", 1).withValue("players_opponent_required", 0)
                .withValue("players_home_required", 0).withValue("color", "#fff").build());
        try {
            // applyBatch declares checked exceptions, so catching Exception covers those as well
            // as a runtime failure from the constraint.
            mResolver.applyBatch(AUTHORITY, ops);
            fail("the batch should fail");
        } catch (Exception expected) {
            // the whole batch is rolled back
        }
        // Zero rows means ids 1 and 2 were rolled back together with the failed insert.
        assertEquals(0, count(FubalyticsContract.TagTypes.CONTENT_URI));
    }

    @Test
    public void clearDatabaseEmptiesTheLookupsAndKeepsGamesAndQueue() throws Exception {
        saveAllLookups();
        // Game 55 with one queue video gives the games and queue tables one row each before the
        // clear.
        mHelper.saveGame(new Game(55, "Home", 0, "Away", 0, null, 1));
        insertQueueVideo(1000L, 55);

        mHelper.clearDatabase();

        // These are the six lookup tables that saveAllLookups fills; each one is checked with its
        // URI as the failure message.
        for (Uri uri : new Uri[]{FubalyticsContract.TagTypes.CONTENT_URI, FubalyticsContract.TeamRanks.CONTENT_URI,
                FubalyticsContract.TeamTypes.CONTENT_URI, FubalyticsContract.EventTypes.CONTENT_URI,
                FubalyticsContract.GamePhases.CONTENT_URI, FubalyticsContract.Players.CONTENT_URI}) {
            assertEquals(uri.toString(), 0, count(uri));
        }
        // Games and the upload queue must each still hold their one row.
        assertEquals(1, count(FubalyticsContract.Games.CONTENT_URI));
        assertEquals(1, count(FubalyticsContract.UploadQueueVideos.CONTENT_URI));
    }

    @Test
    public void wipeByTheBaseUriAndUpgradeFromAnotherVersionLeaveEmptyTables() throws Exception {
        saveAllLookups();
        mHelper.saveGame(new Game(55, "Home", 0, "Away", 0, null, 1));
        // Deleting on the bare authority URI, with no table path, is expected to wipe every table,
        // lookups and games alike.
        mResolver.delete(Uri.parse("content://" + AUTHORITY), null, null);
        assertEquals(0, count(FubalyticsContract.TagTypes.CONTENT_URI));
        assertEquals(0, count(FubalyticsContract.Games.CONTENT_URI));

        // Game 56 is saved after the wipe so that the upgrade below has a row to drop.
        mHelper.saveGame(new Game(56, "Home", 0, "Away", 0, null, 1));
        FubalyticsDatabase database = new FubalyticsDatabase(Utils.getContext());
        // Calling onUpgrade directly from version 9 to 11 must leave the games table empty.
        database.onUpgrade(database.getWritableDatabase(), 9, 11);
        // Closing this second helper ends its connection before the provider is used again.
        database.close();
        assertEquals(0, count(FubalyticsContract.Games.CONTENT_URI));
        // A save after the upgrade must succeed and be counted, which shows the tables were
        // recreated and not only dropped.
        mHelper.saveGame(new Game(57, "Home", 0, "Away", 0, null, 1));
        assertEquals(1, count(FubalyticsContract.Games.CONTENT_URI));
    }

    @Test
    public void eachReaderReturnsWhatItsSaveMethodWrote() throws Exception {
        // Every value asserted below comes from saveAllLookups and tagType.
        saveAllLookups();

        List<TagType> tags = mHelper.getTagTypesForCursor(query(FubalyticsContract.TagTypes.CONTENT_URI, QueryTagTypes.PROJECTION_SIMPLE));
        assertEquals(1, tags.size());
        assertEquals(9, tags.get(0).getId());
        assertEquals(3, tags.get(0).getTag_group_id());
        assertEquals("Shot", tags.get(0).getName());
        assertEquals("#00ff00", tags.get(0).getColor());
        assertEquals("/icons/9.png", tags.get(0).getIcon_path());
        assertTrue(tags.get(0).isPositive());
        // Only the home flag was set on the shot, so the opponent flag keeps its default of false.
        assertTrue(tags.get(0).isPlayers_home_required());
        assertFalse(tags.get(0).isPlayers_opponent_required());

        TeamRank rank = mHelper.getTeamRanksForCursor(query(FubalyticsContract.TeamRanks.CONTENT_URI, QueryTeamRanks.PROJECTION_SIMPLE)).get(0);
        assertEquals(4, rank.getId());
        assertEquals("Kreisliga", rank.getName());
        // Pos is kept as a string, so "2" is compared as text.
        assertEquals("2", rank.getPos());
        assertEquals("2015-01-01", rank.getCreated_at());
        assertEquals("2015-02-02", rank.getUpdated_at());

        TeamType type = mHelper.getTeamTypesForCursor(query(FubalyticsContract.TeamTypes.CONTENT_URI, QueryTeamTypes.PROJECTION_SIMPLE)).get(0);
        assertEquals(5, type.getId());
        assertEquals("U19", type.getName());
        assertEquals("1", type.getPos());
        assertEquals("2015-03-03", type.getCreated_at());
        assertEquals("2015-04-04", type.getUpdated_at());

        EventType event = mHelper.getEventTypesForCursor(query(FubalyticsContract.EventTypes.CONTENT_URI, QueryEventTypes.PROJECTION_SIMPLE)).get(0);
        assertEquals(4, event.getId());
        assertEquals("Training", event.getName());
        assertEquals("2015-05-05", event.getCreated_at());
        assertEquals("2015-06-06", event.getUpdated_at());

        GamePhase phase = mHelper.getGamePhasesForCursor(query(FubalyticsContract.GamePhases.CONTENT_URI, QueryGamePhases.PROJECTION_SIMPLE)).get(0);
        assertEquals(2, phase.getId());
        assertEquals("half2", phase.getName());
        assertEquals("2015-07-07", phase.getCreated_at());
        assertEquals("2015-08-08", phase.getUpdated_at());

        // Both the home player Lena and the opponent Mara were saved for recording 77; the side
        // filter must leave only Mara.
        Cursor players = mResolver.query(FubalyticsContract.Players.CONTENT_URI, QueryPlayers.PROJECTION_SIMPLE,
                "recording_id=? AND side=?", new String[]{"77", "opponent_team"}, null);
        List<PlayersByRecording.Player> opponents = mHelper.getPlayersForCursor(players);
        players.close();
        assertEquals(1, opponents.size());
        assertEquals(21, opponents.get(0).getId());
        assertEquals(9, opponents.get(0).getNr());
        assertEquals("Mara", opponents.get(0).getName());
        assertEquals("/p/21.png", opponents.get(0).getIcon_path());

        // Queue video 1234 belongs to recording 77; its other fields come from insertQueueVideo's
        // fixed values.
        insertQueueVideo(1234L, 77);
        UploadQueueVideo video = mHelper.getUploadQueueVideoById(1234L);
        assertEquals(77, video.getRecordingId());
        assertEquals("/clips/1234.mp4", video.getFilePath());
        assertEquals(65, video.getStartTime());
        assertEquals(2, video.getGamePhaseId());
        assertEquals(5555L, video.getTagTime());
        // The status was stored as the enum's name and must map back to the same constant.
        assertEquals(VideoEnums.UploadQueueStatus.ADDED_TO_QUEUE, video.getStatus());
        // An id with no row gives null, not an exception.
        assertNull(mHelper.getUploadQueueVideoById(999L));
    }

    @Test
    public void joinedUriReturnsGamesWithTheirVideosAndTagsAndGamesWithout() throws Exception {
        // Game 1 gets a queue video with one tag and game 2 gets nothing, to check that games
        // without videos are still returned.
        mHelper.saveGame(new Game(1, "Home", 2, "Away", 1, null, 3));
        mHelper.saveGame(new Game(2, "Home", 0, "Others", 0, null, 4));
        insertQueueVideo(500L, 1);
        ContentValues tag = new ContentValues();
        tag.put("tag_type_id", 9);
        // video_id_hash holds the queue video's id, 500, which is how the tag is matched to that
        // video.
        tag.put("video_id_hash", 500L);
        tag.put("is_public", true);
        tag.put("name", "Mara");
        tag.put("event", "Shot");
        mResolver.insert(FubalyticsContract.TagsForUploadQueueVideos.CONTENT_URI, tag);

        // Sorting by games.recording_id puts game 1 first and game 2 second, so the row order
        // below is fixed.
        Cursor cursor = mResolver.query(FubalyticsContract.UploadQueueVideos.CONTENT_URI_QUEUE_VIDEOS_WITH_TAG_AND_PLAYERS,
                QueryUploadQueueVideosWithTag.PROJECTION_SIMPLE, null, null, "games.recording_id ASC");
        // Two rows: one for game 1 with its single video and tag, and one for game 2 with no
        // video.
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(1, cursor.getLong(QueryUploadQueueVideosWithTag.RECORDING_ID_FROM_GAMES));
        assertEquals(2, cursor.getInt(QueryUploadQueueVideosWithTag.HOME_TEAM_SCORE));
        assertEquals(500L, cursor.getLong(QueryUploadQueueVideosWithTag.UPLOAD_QUEUE_VIDEOS_ID));
        assertEquals("/clips/500.mp4", cursor.getString(QueryUploadQueueVideosWithTag.UPLOAD_QUEUE_VIDEOS_FILE_PATH));
        assertEquals(9, cursor.getInt(QueryUploadQueueVideosWithTag.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_TAG_TYPE_ID));
        assertEquals("Mara", cursor.getString(QueryUploadQueueVideosWithTag.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_NAME));
        assertEquals("Shot", cursor.getString(QueryUploadQueueVideosWithTag.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_EVENT));
        cursor.moveToNext();
        assertEquals(2, cursor.getLong(QueryUploadQueueVideosWithTag.RECORDING_ID_FROM_GAMES));
        assertEquals("Others", cursor.getString(QueryUploadQueueVideosWithTag.AWAY_TEAM_NAME));
        // Game 2's video columns come back null, as an outer join gives for a game with no
        // matching video.
        assertTrue(cursor.isNull(QueryUploadQueueVideosWithTag.UPLOAD_QUEUE_VIDEOS_ID));
        cursor.close();
    }

    /**
     * Fills every column of a queue row; the file path follows the id, so id 500 gives
     * "/clips/500.mp4".
     */
    private void insertQueueVideo(long id, long recordingId) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("file_path", "/clips/" + id + ".mp4");
        cv.put("game_phase_id", 2);
        cv.put("recording_id", recordingId);
        // Stored as the enum's name, the text form that getStatus later maps back.
        cv.put("status", VideoEnums.UploadQueueStatus.ADDED_TO_QUEUE.name());
        cv.put("bytes_uploaded", 0);
        cv.put("start_time", 65);
        cv.put("tag_time", 5555L);
        mResolver.insert(FubalyticsContract.UploadQueueVideos.CONTENT_URI, cv);
    }

    /**
     * Builds one batch from all six save methods and applies it once, so either every lookup row
     * lands or none does.
     */
    private void saveAllLookups() throws Exception {
        TeamRank rank = new TeamRank();
        rank.setId(4);
        rank.setName("Kreisliga");
        rank.setPos("2");
        rank.setCreated_at("2015-01-01");
        rank.setUpdated_at("2015-02-02");
        TeamType type = new TeamType();
        type.setId(5);
        type.setName("U19");
        type.setPos("1");
        type.setCreated_at("2015-03-03");
        type.setUpdated_at("2015-04-04");
        EventType event = new EventType();
        // Event id 4 is the same as the team rank id; the two live in different tables, so they do
        // not clash.
        event.setId(4);
        event.setName("Training");
        event.setCreated_at("2015-05-05");
        event.setUpdated_at("2015-06-06");
        GamePhase phase = new GamePhase();
        phase.setId(2);
        phase.setName("half2");
        phase.setCreated_at("2015-07-07");
        phase.setUpdated_at("2015-08-08");
        PlayersByRecording.Player home = new PlayersByRecording.Player();
        home.setId(20);
        home.setNr(7);
        home.setName("Lena");
        home.setIcon_path("/p/20.png");
        PlayersByRecording.Player opponent = new PlayersByRecording.Player();
        opponent.setId(21);
        opponent.setNr(9);
        opponent.setName("Mara");
        opponent.setIcon_path("/p/21.png");
        PlayersByRecording players = new PlayersByRecording();
        players.setHometeam(new ArrayList<>(Arrays.asList(home)));
        players.setOpponent_team(new ArrayList<>(Arrays.asList(opponent)));

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        TagType shot = tagType(9, "Shot", true);
        shot.setPlayers_home_required(true);
        ops.addAll(mHelper.saveTagTypes(Arrays.asList(shot)));
        ops.addAll(mHelper.saveTeamRanks(Arrays.asList(rank)));
        ops.addAll(mHelper.saveTeamTypes(Arrays.asList(type)));
        ops.addAll(mHelper.saveEventTypes(Arrays.asList(event)));
        ops.addAll(mHelper.saveGamePhases(Arrays.asList(phase)));
        // Players are saved per recording, 77 here, which the reader test filters on.
        ops.addAll(mHelper.savePlayersByRecording(77, players));
        mResolver.applyBatch(AUTHORITY, ops);
    }
}
