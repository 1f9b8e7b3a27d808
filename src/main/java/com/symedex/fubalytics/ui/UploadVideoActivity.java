/*
 * Lists queued upload videos grouped into games. One cursor load joins upload_queue_videos with
 * tags, players and games. onLoadFinished folds consecutive rows that share a recording id into
 * one Game holding a GameEvent per video, then hands the list to UploadGamesAdapter. Swiping a
 * game away deletes its game row, its queue rows, each video's tag rows and each video file, then
 * drops it from the adapter. The load starts in onCreate and restarts one second after each
 * connectivity change. The upload and connectivity receivers exist only between onResume and
 * onPause.
 */
package com.symedex.fubalytics.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.Game;
import com.symedex.fubalytics.model.GameEvent;
import com.symedex.fubalytics.model.UploadQueueVideo;
import com.symedex.fubalytics.model.VideoEnums;
import com.symedex.fubalytics.provider.FubalyticsContract;
import com.symedex.fubalytics.provider.projections.QueryUploadQueueVideosWithTag;
import com.symedex.fubalytics.sync.upload.VideoUploadReceiver;
import com.symedex.fubalytics.ui.adapter.UploadGamesAdapter;
import com.symedex.fubalytics.utils.SwipeDismissListViewTouchListener;
import com.symedex.fubalytics.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class UploadVideoActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {
	private final int LOADER_QUEUE_VIDEOS = 100;
	private ArrayList<Game> games;
	private UploadGamesAdapter mUploadGamesAdapter;
	private VideoUploadReceiver mUploadReceiver;
	@InjectView(R.id.upload_events_games)
	ListView gamesList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_videos);
		// Injection must follow setContentView, because gamesList is looked up in the inflated
		// layout.
		ButterKnife.inject(this);
		mUploadReceiver = new VideoUploadReceiver(this);
		// The receiver is shared with the adapter and is also what onResume registers.
		mUploadGamesAdapter = new UploadGamesAdapter(mUploadReceiver, this, new ArrayList<Game>());
		gamesList.setAdapter(mUploadGamesAdapter);
		// The empty view shows whenever the adapter has no games, for example after the last game
		// is swiped away.
		gamesList.setEmptyView(findViewById(R.id.upload_queue_empty_view));

		// Create a ListView-specific touch listener. ListViews are given special treatment because
		// by default they handle touches for their list items... i.e. they're in charge of drawing
		// the pressed state (the list selector), handling list item clicks, etc.
		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(gamesList,
				new SwipeDismissListViewTouchListener.DismissCallbacks() {
					@Override
					public boolean canDismiss(int position) {
						return true;
					}

					@Override
					public void onDismiss(ListView listView, int[] reverseSortedPositions) {
						// Positions arrive highest first, so removing one game never shifts the
						// index of a game still waiting to be removed.
						for (int position : reverseSortedPositions) {
							getContentResolver().delete(FubalyticsContract.Games.CONTENT_URI, "recording_id=?", new String[]{mUploadGamesAdapter.getItem(position).getRecordingId() + ""});
							// A game with no events skips this step, since get(0) would throw. The
							// queue rows are matched by the recording id of the first event's
							// video.
							if (mUploadGamesAdapter.getItem(position).getEvents().size() > 0)
								getContentResolver().delete(FubalyticsContract.UploadQueueVideos.CONTENT_URI, "recording_id=?", new String[]{mUploadGamesAdapter.getItem(position).getEvents().get(0).getVideo().getRecordingId() + ""});
							// Each event removes its video's tag rows and file. A failed file
							// delete is only printed, and the game is removed anyway.
							for (int i = 0; i < mUploadGamesAdapter.getItem(position).getEvents().size(); i++) {
								getContentResolver().delete(FubalyticsContract.TagsForUploadQueueVideos.CONTENT_URI, "video_id_hash=?", new String[]{mUploadGamesAdapter.getItem(position).getEvents().get(i).getVideo().getId() + ""});
								try {
									File file = new File(mUploadGamesAdapter.getItem(position).getEvents().get(i).getVideo().getFilePath());

									if (file.exists())
										file.delete();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							mUploadGamesAdapter.remove(position);
						}
						mUploadGamesAdapter.notifyDataSetChanged();
					}
				});
		gamesList.setOnTouchListener(touchListener);
		// The scroll listener comes from the same touch listener, so that listener is told when
		// the list scrolls.
		gamesList.setOnScrollListener(touchListener.makeScrollListener());
		games = new ArrayList<>();
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		// The load runs once here. onResume does not restart it; only the connectivity receiver
		// does.
		restartLoader();

	}

	private void restartLoader() {
		getLoaderManager().restartLoader(LOADER_QUEUE_VIDEOS, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader = null;
		if (id == LOADER_QUEUE_VIDEOS) {
			loader = new CursorLoader(Utils.getContext(), FubalyticsContract.UploadQueueVideos.CONTENT_URI_QUEUE_VIDEOS_WITH_TAG_AND_PLAYERS, QueryUploadQueueVideosWithTag.PROJECTION_SIMPLE, null, null, "upload_queue_videos._id DESC");
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		if (cursorLoader.getId() == LOADER_QUEUE_VIDEOS && cursor != null && !cursor.isClosed()) {
			// Grouping relies on the query's ordering, so rows of the same recording must arrive
			// next to each other. Column 0 holds the game's recording id, also for a game without
			// videos.
			games.clear();
			// Rows are grouped by recording id; each group becomes one game
			long gameId = -1;
			ArrayList<GameEvent> gameEventArrayList = new ArrayList<>();
			String homeTeam = "";
			int homeTeamGoals = 0;
			String awayTeam = "";
			int awayTeamGoals = 0;
			int gameType = 0;
			while (cursor.moveToNext()) {
				// The -1 start value stops the first row from closing an empty group.
				if (gameId != -1 && gameId != cursor.getLong(QueryUploadQueueVideosWithTag.RECORDING_ID_FROM_GAMES)) {
					Log.e("new game", "game id " + gameId);
					// The team, score and type fields still hold the previous row's values here,
					// because they are reassigned only after this check.
					Game game = new Game(gameId, homeTeam, homeTeamGoals, awayTeam, awayTeamGoals, gameEventArrayList, gameType);
					games.add(game);
					gameEventArrayList = new ArrayList<>();
				}
				gameType = cursor.getInt(QueryUploadQueueVideosWithTag.GAME_TYPE_ID);
				homeTeam = cursor.getString(QueryUploadQueueVideosWithTag.HOME_TEAM_NAME);
				homeTeamGoals = cursor.getInt(QueryUploadQueueVideosWithTag.HOME_TEAM_SCORE);
				awayTeam = cursor.getString(QueryUploadQueueVideosWithTag.AWAY_TEAM_NAME);
				awayTeamGoals = cursor.getInt(QueryUploadQueueVideosWithTag.AWAY_TEAM_SCORE);
				Log.e("new event", "game id " + cursor.getLong(QueryUploadQueueVideosWithTag.UPLOAD_QUEUE_VIDEOS_ID) + " home team: " + cursor.getString(QueryUploadQueueVideosWithTag.HOME_TEAM_NAME));
				UploadQueueVideo uploadQueueVideo = new UploadQueueVideo();
				uploadQueueVideo.setBytesUploaded(cursor.getLong(QueryUploadQueueVideosWithTag.UPLOAD_QUEUE_VIDEOS_BYTES_UPLOADED));
				uploadQueueVideo.setFilePath(cursor.getString(QueryUploadQueueVideosWithTag.UPLOAD_QUEUE_VIDEOS_FILE_PATH));
				uploadQueueVideo.setGamePhaseId(cursor.getInt(QueryUploadQueueVideosWithTag.UPLOAD_QUEUE_VIDEOS_GAME_PHASE_ID));
				uploadQueueVideo.setId(cursor.getLong(QueryUploadQueueVideosWithTag.UPLOAD_QUEUE_VIDEOS_ID));
				uploadQueueVideo.setRecordingId(cursor.getLong(QueryUploadQueueVideosWithTag.UPLOAD_QUEUE_VIDEOS_RECORDING_ID));
				uploadQueueVideo.setStartTime(cursor.getInt(QueryUploadQueueVideosWithTag.UPLOAD_QUEUE_VIDEOS_START_TIME));
				// An empty or null status maps to NONE. Any other text must match a constant name
				// exactly, or valueOf throws IllegalArgumentException.
				uploadQueueVideo.setStatus(TextUtils.isEmpty(cursor.getString(QueryUploadQueueVideosWithTag.UPLOAD_QUEUE_VIDEOS_STATUS)) ? VideoEnums.UploadQueueStatus.NONE : VideoEnums.UploadQueueStatus.valueOf(cursor.getString(QueryUploadQueueVideosWithTag.UPLOAD_QUEUE_VIDEOS_STATUS)));
				uploadQueueVideo.setVideoId(cursor.getLong(QueryUploadQueueVideosWithTag.UPLOAD_QUEUE_VIDEOS_VIDEO_ID));
				uploadQueueVideo.setTagTime(cursor.getLong(QueryUploadQueueVideosWithTag.UPLOAD_QUEUE_VIDEOS_TAG_TIME));
				// A row whose id, recording id and start time are all zero carries no video, so
				// its game is kept with an empty event list.
				if (uploadQueueVideo.getId() != 0 || uploadQueueVideo.getRecordingId() != 0 || uploadQueueVideo.getStartTime() != 0) {
					gameEventArrayList.add(new GameEvent(cursor.getString(QueryUploadQueueVideosWithTag.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_NAME), cursor.getString(QueryUploadQueueVideosWithTag.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_EVENT), uploadQueueVideo));
				}
				// The last row closes the final group, taking its recording id and game type
				// straight from the cursor. An empty cursor yields no games.
				if (cursor.isLast()) {
					Log.e("last event - new game", "game id " + cursor.getLong(QueryUploadQueueVideosWithTag.UPLOAD_QUEUE_VIDEOS_ID) + " home team: " + cursor.getString(QueryUploadQueueVideosWithTag.HOME_TEAM_NAME));
					Game game = new Game(cursor.getLong(QueryUploadQueueVideosWithTag.RECORDING_ID_FROM_GAMES), homeTeam, homeTeamGoals, awayTeam, awayTeamGoals, gameEventArrayList, cursor.getInt(QueryUploadQueueVideosWithTag.GAME_TYPE_ID));
					games.add(game);
				}
				// The recording id is remembered after the row is processed, so the next row can
				// tell whether it starts a new game.
				gameId = cursor.getLong(QueryUploadQueueVideosWithTag.RECORDING_ID_FROM_GAMES);
			}
			// The same games list object, rebuilt in place, is passed on every load.
			mUploadGamesAdapter.setGames(games);
			mUploadGamesAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.registerUploadReceiver(this, mUploadReceiver);
		IntentFilter intentFilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mConnectivityActionReceiver , intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mUploadReceiver);
		unregisterReceiver(mConnectivityActionReceiver);
	}

	private BroadcastReceiver mConnectivityActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))) {
				// The reload is delayed by 1000 ms and posted through a Handler on the receiving
				// thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						restartLoader();
					}
				}, 1000);
			}
		}
	};


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		loader.reset();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up simply finishes this screen instead of navigating to a parent activity.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
