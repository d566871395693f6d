package com.eldalix.android.babymonitor3g.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;

import com.crashlytics.android.Crashlytics;
import com.eldalix.android.babymonitor3g.CrashlyticsHelper;

/**
 * Singleton capture wrapper: 16 kHz mono 16-bit PCM, read in 320-sample (20 ms) frames into a ring
 * of 32 buffers.
 */
public class AudioInput {

    //录音缓冲区数量
    private static final int NUM_BUFFERS = 32;

    //默认采样率
    public static final int SAMPLE_RATE_HZ = 16000;

    //每个缓冲区的采样数
    static final int BUFFER_SIZE_SAMPLES = 320;

    //输入状态
    private static final int STATE_STARTING = 1;
    /**
     * start sets STARTING, the reader thread sets RECORDING, stop sets STOPPING, releaseRecorder
     * sets STOPPED.
     */
    private static final int STATE_RECORDING = 2;
    private static final int STATE_STOPPING = 3;
    private static final int STATE_STOPPED = 4;

    //Audio数据buffer数组，循环使用
    public short bufferBytes[][] = new short[NUM_BUFFERS][BUFFER_SIZE_SAMPLES];

    //Android Framework提供给上层Java API操作音频输入输出设备的类
    public AudioRecord recorder;

    //音频输入对象实例
    public static AudioInput instance;
    //消费者接口
    public AudioDataListener dataListener;

    //当前输入状态
    public int state = STATE_STOPPED;

    //录音读取线程
    public AudioReaderThread readerThread;
    //录音设备初始化buffer大小
    public int bufferSize;

    //定义同步锁
    public final Object recordLock = new Object();

    //回声消除器
    public AcousticEchoCanceler echoCanceler;
    //自动增益控制器
    public AutomaticGainControl gainControl;

    /**
     * Get singleton instance to AudioInput class.
     */
    //返回音频输入源实例
    public synchronized static AudioInput getInstance() {
        // Synchronized, so concurrent first calls still share a single instance.
        if (instance == null) instance = new AudioInput();
        return instance;
    }


    //构造方法
    public AudioInput() {
        //AudioRecord类需要提供AudioRecord所需的最小缓冲区大小来初始化，否则会出现初始化失败
        //参数采样率、声道、编码格式
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Floor of 1024 bytes, also covering a negative error code from getMinBufferSize.
        if (bufferSize < 1024) {
            bufferSize = 1024;
        }
    }

    /**
     * This method will try open Audio input recorder.
     *
     * @return true if success
     */
    public final boolean openRecorder() {

        //多次调用音频输入方法时，则需要重复释放输入资源
        //所以使用synchronized关键字，把临界区包裹起来
        synchronized (recordLock) {
            // An existing recorder is released after a 50 ms wait before a new one is created; if
            // the wait is interrupted, the release is skipped.
            if (recorder != null) {
                try {
                    Thread.sleep(50);
                    releaseRecorder();
                } catch (InterruptedException e) {
                }
            }

            //然后创建AudioInput的recorder对象
            try {
                // 7: VOICE_COMMUNICATION
                //参数Audio源、采样率、通道数、编码格式、缓冲区大小
                recorder = new AudioRecord(AudioSource.VOICE_COMMUNICATION,
                        SAMPLE_RATE_HZ, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            } catch (Exception e2) {
                CrashlyticsHelper.Companion.logExceptionIfEnabled(e2);
            }
            // Both a thrown constructor and an uninitialized record count as failure; start then
            // reports the input as stopped.
            if (recorder == null || recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                return false;
            }

            // 回声消除
            // install echo canceler
            if (AcousticEchoCanceler.isAvailable()) {
                // Effects are bound to this recorder's audio session, so each new recorder gets
                // new ones; releaseRecorder frees them first.
                echoCanceler = AcousticEchoCanceler.create(recorder.getAudioSessionId());
                echoCanceler.setEnabled(true);
            }

            // 自动增益
            if (AutomaticGainControl.isAvailable()) {
                //获得自动增益器实例
                gainControl = AutomaticGainControl.create(recorder.getAudioSessionId());
                //关闭自动增益器
                gainControl.setEnabled(false);
            }

            return true;
        }
    }

    /**
     * Start Audio input if it is stopped.
     */
    //接口用于启动音频输入
    synchronized public boolean start() {
        //如果音频输入正在启动或正在录音，则直接返回true
        if (state == STATE_STARTING
                || state == STATE_RECORDING) {
            // Repeated starts are no-ops while starting or recording, so a second reader thread is
            // not created.
            return true;
        }
        //标记音频输入开始启动
        state = STATE_STARTING;

        //首先释放一次输入工作
        synchronized (recordLock) {
            if (recorder != null && recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                }
                recorder.release();
            }
        }
        //结束线程，设置线程空
        if (readerThread != null) {
            // The old reader leaves its loop at the next check of running and then releases the
            // recorder itself.
            readerThread.running = false;
            readerThread = null;
        }
        //打开录音机
        if (!openRecorder()) {
            state = STATE_STOPPED;
            //通知音频输入停止，返回
            dataListener.onAudioStopped();
            return false;
        }
        //否则初始化线程，开始运行
        readerThread = new AudioReaderThread();
        readerThread.running = true;
        readerThread.start();
        return true;
    }


    /**
     * Method to stop recording Audio.
     */
    synchronized public void stop() {
        // No-op if never started. Release happens later on the reader thread, after its current
        // read returns, and that sets STOPPED.
        if (readerThread == null) return;
        readerThread.running = false;
        readerThread = null;
        state = STATE_STOPPING;
    }

    /**
     * Release recorder immediately, can cause exception if someone is still using
     * recorder.
     */
    //停止后不要忘记释放系统资源
    public final void releaseRecorder() {
        // Returns early without a recorder. Effects are released before the recorder they are
        // attached to.
        if (recorder == null) return;

        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }
        if (gainControl != null) {
            gainControl.release();
            gainControl = null;
        }
        try {
            // An IllegalStateException from stop or release is ignored; state still ends as
            // STOPPED.
            synchronized (recordLock) {
                if (recorder != null) {
                    if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                        recorder.stop();
                    recorder.release();
                }
                recorder = null;
            }
        } catch (IllegalStateException ignored) {
        }
        state = STATE_STOPPED;
    }

    // buffer
    public class AudioReaderThread extends Thread {
        public boolean running = false;

        @Override
        public void run() {
            // 设置高优先级，即THREAD_PRIORITY_URGENT_AUDIO (-19)
            state = STATE_RECORDING;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            //为线程命名
            Thread.currentThread().setName("AudioReaderThread");
            // Held under recordLock so starting cannot interleave with openRecorder or
            // releaseRecorder. A failure here is only logged.
            final AudioRecord ownRecorder;
            synchronized (recordLock) {
                if (recorder == null) return;
                ownRecorder = recorder;
                try {
                    //AudioRecord.startRecording(), 即开始采集音频，
                    //它使AudioRecord进入录音状态
                    recorder.startRecording();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
            //为buffer 的循环存储提供索引
            int fillingBuf = 0;

            while (running) {

                // Read n fills bufferBytes[n % 32], e.g. read 33 reuses buffer 0.
                short buffer[] = bufferBytes[fillingBuf++ % bufferBytes.length];
                // Local copy, so a concurrent release that nulls the field cannot fail between
                // check and read; null or a recorder other than this thread's maps to -99.
                final AudioRecord currentRecorder = recorder;
                //调用read即录音
                int read = currentRecorder != ownRecorder ? -99 : currentRecorder.read(buffer, 0, buffer.length);

                // Zero, a negative platform code or -99 ends the loop and notifies the listener
                // once.
                if (read > 0) {
                    try {
                        final AudioDataListener listener = dataListener;

                        if (listener != null && buffer != null) listener.onAudioData(buffer);
                    } catch (NullPointerException ignored) {
                    }

                } else {
                    //Error
                    //通知audio数据读取错误
                    final AudioDataListener listener = dataListener;
                    if (listener != null && running) listener.onAudioStopped();
                    break;
                }
            }

            // Runs after every loop exit, whether stopped or failed, unless a newer start has
            // replaced this thread's recorder.
            synchronized (recordLock) {
                if (recorder == ownRecorder) releaseRecorder();
            }
        }
    }
}
