package com.symedex.fubalytics.video;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.symedex.fubalytics.model.TempVideo;
import com.symedex.fubalytics.utils.Lists;
import com.symedex.fubalytics.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Joins recorded segments in recording order on a background thread, drops the first seconds so
 * that the clip keeps the wanted length, writes it next to the segments and announces it with a
 * local "VIDEO_PROCESSED" broadcast, as CutVideo does.
 */
public class JoinVideo {

    private static final String TAG = LogUtils.makeLogTag(JoinVideo.class);

    private ExecutorService mThreadExecutor = null;
    private final Context mCxt;
    private final List<TempVideo> mVideos;
    private final double mCutFromStart;
    private final long mRecordingTimestamp;

    private volatile boolean mIsDone = false;
    private volatile String mResultFilePath;

    /**
     * @param videos       the segments, newest first
     * @param cutFromStart seconds dropped from the start of the joined video; none when below 0
     */
    public JoinVideo(Context ctx, List<TempVideo> videos, double cutFromStart, long recordingVideoTimestamp) {
        mCxt = ctx;
        mVideos = videos;
        mCutFromStart = cutFromStart;
        mRecordingTimestamp = recordingVideoTimestamp;
    }

    public boolean isDone() {
        return mIsDone;
    }

    public String getResultFilePath() {
        return mResultFilePath;
    }

    /**
     * Returns at once; poll isDone() or listen for the broadcast. Call it once: the executor is
     * shut down after the join, so its thread ends.
     */
    public void append() {
        if (mThreadExecutor == null)
            mThreadExecutor = Executors.newSingleThreadExecutor(new SimpleThreadFactory("doAppend"));
        mThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mVideos.isEmpty()) {
                    LogUtils.LOGE(TAG, "no segments to join");
                    return;
                }
                try {
                    List<Movie> movies = Lists.newArrayList();
                    for (int i = mVideos.size() - 1; i >= 0; i--) {
                        movies.add(MovieCreator.build(mVideos.get(i).getPath()));
                    }

                    // each track of the oldest segment is joined with the same kind of track of
                    // the later ones
                    List<Track> joinedTracks = Lists.newArrayList();
                    for (Track first : movies.get(0).getTracks()) {
                        List<Track> parts = Lists.newArrayList();
                        for (Movie movie : movies) {
                            for (Track track : movie.getTracks()) {
                                if (track.getHandler().equals(first.getHandler())) {
                                    parts.add(track);
                                    break;
                                }
                            }
                        }
                        joinedTracks.add(new AppendTrack(parts.toArray(new Track[parts.size()])));
                    }

                    double startTime = Math.max(0, mCutFromStart);
                    for (Track track : joinedTracks) {
                        if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                            // start on the key frame before the cut, so the clip starts decodable
                            startTime = CutVideo.correctTimeToSyncSample(track, startTime, false);
                            break;
                        }
                    }

                    Movie clip = new Movie();
                    for (Track track : joinedTracks) {
                        clip.addTrack(new CroppedTrack(track, firstSampleAt(track, startTime), track.getSamples().size()));
                    }

                    Container out = new DefaultMp4Builder().build(clip);
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
                    String newVideoPath = new File(new File(mVideos.get(0).getPath()).getParentFile(),
                            "TAG_" + timeStamp + ".mp4").getAbsolutePath();
                    FileChannel fc = new RandomAccessFile(newVideoPath, "rw").getChannel();
                    try {
                        out.writeContainer(fc);
                    } finally {
                        fc.close();
                    }
                    LogUtils.LOGI(TAG, "joined " + mVideos.size() + " segments into " + newVideoPath);

                    mResultFilePath = newVideoPath;
                    mIsDone = true;

                    Intent intent = new Intent("VIDEO_PROCESSED");
                    intent.putExtra("VIDEO_PATH", newVideoPath);
                    intent.putExtra("VIDEO_TIMESTAMP", mRecordingTimestamp);
                    LocalBroadcastManager.getInstance(mCxt).sendBroadcast(intent);
                } catch (IOException e) {
                    LogUtils.LOGE(TAG, "Could not join the segments", e);
                }
            }
        });
        mThreadExecutor.shutdown();
    }

    /**
     * The first sample that ends after the given second.
     */
    private static long firstSampleAt(Track track, double seconds) {
        long sample = 0;
        double time = 0;
        for (TimeToSampleBox.Entry entry : track.getDecodingTimeEntries()) {
            for (int j = 0; j < entry.getCount(); j++) {
                time += (double) entry.getDelta() / (double) track.getTrackMetaData().getTimescale();
                if (time > seconds) {
                    return sample;
                }
                sample++;
            }
        }
        return sample;
    }
}
