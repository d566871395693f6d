/*
 * Stores length-prefixed audio packets in a local cache file and streams them to upload processors
 * as they build up. The constructor opens a writer only for a new file, treats an existing file as
 * finished, and always opens a reader. Subclasses append through processData, and closeWriter
 * marks the end of the data. startProcessing runs a ReadingThread that attaches callbacks to each
 * processor, waits for onPrepared, then sends whole packets in batches under 1024 bytes and waits
 * for onReadingReleased between batches. The thread casts this object to OpusActivityLogFile, so
 * reading works only for that subclass.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.dao.AbstractDao;
import com.eldalix.ttm.backend.core.files.FileManager;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.database.model.DbActivityLogEvent;
import com.yahoo.squidb.sql.Property;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

public abstract class AbstractActivityLogFile implements ManualRelease {

	public static final Logger LOG = TMLog.getLogger(AbstractActivityLogFile.class, Level.INFO);

	public interface UploadDataProcessorOutbound {
		void onReadingReleased();
		void onFailed(@Nullable Exception e);
		void onSampleUploaded(@Nullable String localFileUrl);
		void onPrepared();
		void onFinished();
	}

	public interface UploadDataProcessorInbound {
		void attach(UploadDataProcessorOutbound listener);
		void process(byte[] data);
		void finish();
		void cancel();
	}

	public interface SampleMp3UploadListener {
		void onUploaded(String url);
	}

	public final File localFile;
	public boolean processing = false;

	/**
	 * True once the writer is closed or the file already existed; the reading thread ends only
	 * after this is set and every byte has been read.
	 */
	public boolean finished = false;
	public boolean uploadComplete = false;
	public boolean uploading = false;
	public boolean uploadFailed = false;
	public boolean deleteAfterUpload = true;

	public MainThreadListener<UploadDataProcessorInbound> processorListeners = new MainThreadListener<>();
	public MainThreadListener<SampleMp3UploadListener> sampleListeners = new MainThreadListener<>();

	public final String fileFolder;
	public final long eventId;
	/**
	 * Null when the file already existed or could not be created.
	 */
	public BufferedOutputStream writer;
	public BufferedInputStream reader;
	public Thread readingThread;

	public AbstractActivityLogFile(String prefix, String partialLocalName, long eventId) {
		fileFolder = prefix;
		this.eventId = eventId;
		localFile = FileManager.getInstance().getCacheFile(prefix, partialLocalName);
		LOG.fine("File to open: " + localFile);
		if (!localFile.exists()) {
			try {
				writer = new BufferedOutputStream(new FileOutputStream(localFile));
			} catch (FileNotFoundException e) {
				LOG.severe("Writer: Cannot create file " + e.toString());
			}
		} else {
			finished = true;
		}

		// Opened after the writer, whose FileOutputStream has already created the file, so a new
		// file can be read from its start.
		try {
			reader = new BufferedInputStream(new FileInputStream(localFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LOG.severe("Reader: Cannot find file " + e.toString());
		}

	}

	public abstract void processData(byte[] data);

	/**
	 * Throws IllegalStateException when already finished, so a second call, or a call on a file
	 * that already existed, fails; finished is set even if close throws IOException.
	 */
	public void closeWriter() {
		Preconditions.checkState(!finished, "Cannot close writer on finished file.");
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finished = true;
	}

	/**
	 * Throws while a reading thread is still running; that thread clears processing when it ends,
	 * and a restart resets uploadFailed.
	 */
	public void startProcessing() {
		Preconditions.checkState(!processing, "Already processing");
		Preconditions.checkNotNull(processorListeners);

		uploading = true;
		uploadFailed = false;
		processing = true;
		readingThread = new ReadingThread();
		readingThread.start();
		LOG.fine("Start processing - New file upload thread started...");
	}

	/**
	 * readSemaphore starts with one permit, so the first acquire after a batch returns at once and
	 * one extra batch can go out before the loop blocks for onReadingReleased; initSemaphore
	 * starts at zero and holds the thread until onPrepared or onFailed.
	 */
	public class ReadingThread extends  Thread {
		public boolean running = true;
		public Semaphore readSemaphore = new Semaphore(1);
		public Semaphore initSemaphore = new Semaphore(0);
		public boolean prepared;

		@Override
		public void run() {
			LOG.fine("Reading thread started...");
			Preconditions.checkNotNull(processorListeners);
			// Each registered processor gets its own callback object, but all of them share this
			// thread's flags and semaphores.
			processorListeners.call(listener -> {
				listener.attach(new UploadDataProcessorOutbound() {
					@Override
					public void onReadingReleased() {
						LOG.fine("Release reading semaphore...");
						readSemaphore.release();
					}

					@Override
					public void onPrepared() {
						LOG.fine("Prepared for processing confirmed...");
						prepared = true;
						initSemaphore.release();
					}

					@Override
					public void onFinished() {
						LOG.fine("didFinish " + this);
						// Clearing running and releasing readSemaphore wake a loop that is blocked
						// on acquire, so the loop exits.
						running = false;
						readSemaphore.release();
						uploadComplete = true;
						uploading = false;
						// mark the stored event as uploaded
						OpusActivityLogFile opusFile = (OpusActivityLogFile) AbstractActivityLogFile.this;
						AbstractDao dao = opusFile.eventDao;
						DbActivityLogEvent event = dao.database.fetch(DbActivityLogEvent.class, opusFile.eventId, new Property[0]);
						if (event != null) {
							event.set(DbActivityLogEvent.isFileUploaded, true);
							opusFile.eventDao.database.persist(event);
						}
						// The file is deleted only after the event row is flagged, and only while
						// deleteAfterUpload keeps its default of true.
						if (deleteAfterUpload) {
							LOG.fine("Local file deleted.");
							localFile.delete();
						}
					}

					@Override
					public void onSampleUploaded(String localFileUrl) {
						sampleListeners.call(sampleListener -> sampleListener.onUploaded(localFileUrl), false);
					}

					@Override
					public void onFailed(Exception e) {
						// running is cleared first, then both semaphores are released, so the
						// reading thread wakes to a stopped loop and cannot stay blocked
						running = false;
						readSemaphore.release();
						initSemaphore.release();
						// A null exception stops reading without marking the upload as failed.
						if (e != null) {
							uploadFailed = true;
						}
						uploading = false;
					}
				});
			}, false);

			LOG.fine("Before init semaphore");
			try {
				// If interrupted, the thread stops waiting and runs the loop anyway; after
				// onFailed, running is already false, so the loop is skipped.
				initSemaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			LOG.fine("After reading semaphore");


			while(running) {
				LOG.finest("Reading thread");
				boolean readSomething = false;

				int toRead;
				try {
					toRead = reader.available();
				} catch (IOException e) {
					Preconditions.checkState(false, "Should not happen");
					toRead = 0;
				}
				// The loop ends only when the file is finished and nothing is left to read;
				// processors then get finish, and onFinished may still arrive later.
				if ((toRead == 0) && finished)
				{
					LOG.fine("Everything processed - processingTerminated thread");
					processorListeners.call(UploadDataProcessorInbound::finish, false);
					running = false;
					continue;
				}

				// An idle poll sleeps 500 ms; after data has been sent, the pause drops to 5 ms.
				int millis = 500;
				byte[] byte_arr = null;
				LOG.finest("Before read data...");
				OpusActivityLogFile fileToRead = (OpusActivityLogFile) AbstractActivityLogFile.this;
				// The read holds the lock on the file object while it uses the file's shared
				// headerBuffer, byteBuffer and dataBuffer.
				synchronized (fileToRead) {
					ByteBuffer outBuffer = null;
					try {
						int dataToRead = fileToRead.reader.available();
						OpusActivityLogFile.LOG.fine(fileToRead.fileFolder + ": Data to read: " + dataToRead);
						// while the file is still being written, its last 100 bytes are left unread
						if (!fileToRead.finished) {
							// Example: with 250 bytes available while writing, the budget is 150;
							// with fewer than 100 bytes it goes negative, nothing is read and the
							// thread idles.
							dataToRead -= 100;
						}
						OpusActivityLogFile.LOG.fine(fileToRead.fileFolder + ": Data to read fixed: " + dataToRead);
						if (dataToRead >= 0) {
							outBuffer = ByteBuffer.wrap(fileToRead.dataBuffer);
							OpusActivityLogFile.LOG.fine("Data to read " + dataToRead);
							int packetLength;
							// each packet is a 4-byte length followed by its data
							for (; dataToRead > 4; dataToRead -= packetLength) {
								// The mark lets reset rewind over the 4-byte header when the
								// packet does not fit.
								fileToRead.reader.mark(5);
								fileToRead.reader.read(fileToRead.headerBuffer, 0, 4);
								((Buffer) fileToRead.byteBuffer).clear();
								packetLength = fileToRead.byteBuffer.getInt();
								OpusActivityLogFile.LOG.fine(fileToRead.fileFolder + ": Read packet len: " + packetLength
										+ " out position: " + outBuffer.position());
								// Keeps each batch under 1024 bytes: at position 900, a 120-byte
								// packet reaches 1024, so the header is rewound and the packet
								// waits for the next batch.
								if (outBuffer.position() + packetLength + 4 >= 1024) {
									fileToRead.reader.reset();
									break;
								}
								// The payload lands right after the header in headerBuffer, so the
								// length prefix and the data are copied out together.
								fileToRead.reader.read(fileToRead.headerBuffer, 4, packetLength);
								packetLength += 4;
								outBuffer.put(fileToRead.headerBuffer, 0, packetLength);
								OpusActivityLogFile.LOG.fine("After put");
							}
							OpusActivityLogFile.LOG.fine("After read data - " + outBuffer.position());
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (outBuffer != null) {
						// Copies only the filled part, because dataBuffer is reused by the next
						// read; if no packet fit, this is an empty array, which still goes to the
						// processors and counts as a read.
						byte_arr = Arrays.copyOfRange(outBuffer.array(), 0, outBuffer.position());
					}
				}
				LOG.finest("After read data...");

				if (byte_arr != null) {
					readSomething = true;
					LOG.fine("Processing " + byte_arr.length + " bytes.");
					byte[] copy = byte_arr;
					processorListeners.call(inbound -> inbound.process(copy), false);
					millis = 5;
				}

				try {
					LOG.fine("Waiting..." + millis);
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The loop waits for a processor to release the read semaphore only after it has
				// sent data; idle polls never block here.
				if (readSomething) {
					try {
						LOG.finest("Before acquire reading semaphore...");
						readSemaphore.acquire();
						LOG.finest("After acquire, when released reading semaphore...");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
			// Clearing processing lets startProcessing run again.
			processing = false;
			LOG.fine("Reading thread terminated.");
		}
	}
}
