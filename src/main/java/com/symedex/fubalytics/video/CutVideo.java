package com.symedex.fubalytics.video;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.symedex.fubalytics.utils.LogUtils;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Trims an MP4 from a start second to the end of the file on a background thread, writes the
 * result next to the source and announces it with a local "VIDEO_PROCESSED" broadcast.
 */
public class CutVideo {
	
	private static final String TAG = LogUtils.makeLogTag(CutVideo.class);

	private ExecutorService mThreadExecutor = null;
	private final Context mCxt;
	private String videoPath = null;
	private double videoStart = 0;
	 
    private volatile boolean mIsDone = false;
    
    private long mRecordingTimestamp;
    private volatile String mResultFilePath;
	
    public CutVideo(Context ctx, String path  , double start,  long recordingVideoTimestamp) {
    	mCxt = ctx;
    	videoPath = path;
    	videoStart = start;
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
     * shut down after the cut, so its thread ends.
     */
    public void shorten() {   	
    	doShorten();
    }


	private void doShorten() {
		
		if (mThreadExecutor == null)
			mThreadExecutor = Executors.newSingleThreadExecutor(new SimpleThreadFactory("doShorten"));
		mThreadExecutor.execute(new Runnable() {
		
		@Override
		public void run() {
			
			String newVideoPath = null;
	    	
	    	try {
				LogUtils.LOGI(TAG, "cut video: " + videoPath);
				final Movie movie = MovieCreator.build(videoPath);

				List<Track> tracks = movie.getTracks();

				movie.setTracks(new LinkedList<Track>());
				// remove all tracks we will create new tracks from the old

				double startTime = videoStart;
				// The end time is the length of the first track, in seconds: total duration units
				// divided by that track's timescale.
				double endTime = (double) getDuration(tracks.get(0)) / tracks.get(0).getTrackMetaData().getTimescale();
				LogUtils.LOGI(TAG, "start cutting video from second: " + startTime + " to: " + endTime
						+ " new video length= " + (endTime - startTime));
				
				startTime = videoStart;
				endTime = UtilsV.round( endTime ,2);
				LogUtils.LOGI(TAG, "corrected: start cutting video from second: " + startTime + " to: " + endTime
						+ " new video length= " + (endTime - startTime));

				boolean timeCorrected = false;

				for (Track track : tracks) {

					if (track.getSyncSamples() != null
							&& track.getSyncSamples().length > 0) {
						if (timeCorrected) {
							// This exception here could be a false positive in case we have multiple tracks
							// with sync samples at exactly the same positions.
							
							throw new RuntimeException(
									"The startTime has already been corrected by another track with SyncSample. Not Supported.");
						}
						// Cut points are moved to keyframes: the start back to the previous sync
						// sample, the end forward to the next, so the cut video starts decodable.
						// Only one track with sync samples is supported.
						startTime = correctTimeToSyncSample(track, startTime,
								false);
						endTime = correctTimeToSyncSample(track, endTime, true);
						timeCorrected = true;
					}
				}
				
				for (Track track : tracks) {
					long currentSample = 0;
					double currentTime = 0;
					long startSample = -1;
					long endSample = -1;

					for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {
						TimeToSampleBox.Entry entry = track
								.getDecodingTimeEntries().get(i);
						for (int j = 0; j < entry.getCount(); j++) {
							// entry.getDelta() is the amount of time the current sample covers.

							if (currentTime <= startTime) {
								// current sample is still before the new starttime
								startSample = currentSample;
							}
							if (currentTime <= endTime) {
								// current sample is after the new start time and still before the new endtime
								endSample = currentSample;
							} else {
								// current sample is after the end of the cropped video
								break;
							}
							currentTime += (double) entry.getDelta()
									/ (double) track.getTrackMetaData().getTimescale();
							currentSample++;
						}
					}

					movie.addTrack(new CroppedTrack(track, startSample,
							endSample));
				}
				
				long start1 = System.currentTimeMillis();
				Container out = new DefaultMp4Builder().build(movie);
				long start2 = System.currentTimeMillis();

				SimpleDateFormat yyyymmsshhmmss = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String timeStamp = yyyymmsshhmmss.format(new Date());
				// Removes the last 17 characters of the source path and adds
				// "TAG_<timestamp>.mp4", so the source name must end in a 17-character part that
				// is to be replaced.
				newVideoPath = videoPath.substring(0, videoPath.length() - 17);
				newVideoPath += "TAG_" + timeStamp + ".mp4";
				FileOutputStream fos = new FileOutputStream(newVideoPath);
				FileChannel fc = new RandomAccessFile(newVideoPath, "rw").getChannel();
				try {
					out.writeContainer(fc);
				} finally {
					fc.close();
					fos.close();
				}
				long start3 = System.currentTimeMillis();
				LogUtils.LOGI(TAG, "Cutting/splitting video took : " + (start2 - start1) + "ms");
				LogUtils.LOGI(TAG, "Writing new video took  : " + (start3 - start2) + "ms");
				// Bytes divided by milliseconds then by 1000 gives roughly MB/s; e.g. 5,000,000
				// bytes in 500 ms gives 10.
				LogUtils.LOGI(TAG, "Writing new video speed : " + (new File(newVideoPath).length() / Math.max(1L, start3 - start2)/1000) +"MB/s");
												
	        	
	    		// Both are set only on success, the path first, so a poller that sees isDone() also
	    		// sees it; after an I/O failure isDone() stays false and no broadcast is sent.
	    		mResultFilePath = newVideoPath;
	    		mIsDone = true;
	    		
	        	Intent intent = new Intent("VIDEO_PROCESSED");
                intent.putExtra("VIDEO_PATH", newVideoPath);
                intent.putExtra("VIDEO_TIMESTAMP", mRecordingTimestamp);
                LocalBroadcastManager.getInstance(mCxt).sendBroadcast(intent);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
						
		}
	});
		mThreadExecutor.shutdown();
    }
	
	
	/**
	 * Gets the duration of a track.
	 * 
	 * @param track
	 *            the source of the information regarding duration
	 * @return the duration of the presentation in TimeUnits of the enclosing
	 *         movies timescale
	 */
	protected static long getDuration(Track track) {
		long duration = 0;
		for (TimeToSampleBox.Entry entry : track.getDecodingTimeEntries()) {
			// Example: entries (count 30, delta 1000) and (10, 2000) give 50000 units, which is 5
			// s at a 10000 timescale.
			duration += entry.getCount() * entry.getDelta();
		}
		return duration;
	}


	/**
	 * Corrects a cutting time to be spot on a sync sample.
	 *
	 * @param track the track that defines the sync samples
	 * @param cutHere the desired cut time in seconds
	 * @param next <code>false</code> if the previous sync sample is used as correction result,
	 *             <code>true</code> if the next sync sample in the track's timeline is
	 *             used as correction result
	 * @return a value in seconds that is spot on a sync samples location.
	 */
	static double correctTimeToSyncSample(final Track track, double cutHere, boolean next) {
		final double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
		long currentSample = 0;
		double currentTime = 0;
		for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {
			TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(i);
			for (int j = 0; j < entry.getCount(); j++) {
				// Sync sample numbers start at 1 while currentSample counts from 0; the binary
				// search relies on the sync sample array being sorted.
				if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
					// samples always start with 1 but we start with zero therefore +1
					timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
				}
				currentTime += (double) entry.getDelta() / (double) track.getTrackMetaData().getTimescale();
				currentSample++;

			}
		}
		double previous = 0;
		for (double timeOfSyncSample : timeOfSyncSamples) {
			if (timeOfSyncSample > cutHere) {
				if (next) {
					return timeOfSyncSample;
				} else {
					return previous;
				}
			}
			previous = timeOfSyncSample;
		}
		// When no sync sample lies after cutHere, the end (next) stays where it is, so the footage
		// after the last sync sample is kept; the start takes the last sync sample.
		return next ? cutHere : timeOfSyncSamples[timeOfSyncSamples.length - 1];
	}


}
