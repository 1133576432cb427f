/*
 * Decodes an audio file into 16-bit PCM held in memory, then writes chosen time ranges back out as
 * AAC in an MP4 container or as WAV. The create factory checks the extension, then ReadFile runs
 * MediaExtractor and a MediaCodec decoder to fill mDecodedBytes, and from it derives the sample
 * count, an average bit rate and one gain per 1024-sample frame. Each AAC writer turns frame
 * numbers into seconds and seconds into byte offsets, moves the shared position of mDecodedBytes
 * there, and feeds 1024-sample chunks to an encoder, collecting encoded sizes for MP4Header. Copy
 * and paste pass through a fixed temp file whose path is recorded in EditAudioFileManager;
 * pasteFile decodes that file into a second SoundFile, and mergeFile splices it into the output.
 * Every writer relies on ReadFile having finished, and each one moves the same buffer position.
 */
package call.recorder.phone.recording.crop;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import call.recorder.phone.recording.crop.util.EditAudioFileManager;
import call.recorder.phone.recording.utility.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * Instances come only from create, which decodes the whole file before returning, so getters and
 * writers read fields that ReadFile filled; a cancelled read leaves the object only partly filled.
 */
public class SoundFile {
    private static final String TAG = "SoundFile";
    private ProgressListener mProgressListener = null;
    private File mInputFile = null;
    private String mFileType;
    /**
     * Length in bytes, cast to int; ReadFile divides it by the compressed bytes read to report
     * progress and multiplies it by 8 for the bit rate.
     */
    private int mFileSize;
    private int mAvgBitRate;  // Average bit rate in kbps.
    private int mSampleRate;
    private int mChannels;
    private int mNumSamples;  // total number of samples per channel in audio file
    /**
     * Built only after decoding ends, as a little-endian view that starts at byte 0; the
     * frame-gain scan advances it and ReadFile rewinds it at the end.
     */
    private ShortBuffer mDecodedSamples;  // shared buffer with mDecodedBytes.
    // 复制操作参数
    private SoundFile mTempSoundFile;

    /**
     * Its position is a cursor that ReadFile advances while filling it and that each writer sets
     * to its start offset before reading, so every call leaves the position wherever it stopped.
     */
    private ByteBuffer mDecodedBytes;  // Raw decoded PCM audio data.
    /**
     * One value per frame: the square root of the largest channel-averaged absolute sample in that
     * frame.
     */
    private int[] mFrameGains;
    /**
     * Every entry holds the same estimated byte length, derived from the average bit rate.
     */
    private int[] mFrameLens;
    /**
     * Estimated byte offset of each frame in the compressed file, equal to the frame index times
     * the per-frame estimate.
     */
    private int[] mFrameOffsets;
    /**
     * Ceiling of mNumSamples / 1024, so a partial last frame counts as a whole frame.
     */
    private int mNumFrames;

    /**
     * Non-static inner class, so it can only be built through a SoundFile instance, as ReadFile
     * does when a file is too small or has no audio track.
     */
    public class InvalidInputException extends Exception {
        public InvalidInputException(String message) {
            super(message);
        }

        private static final long serialVersionUID = -2505698991597837165L;
    }

    // create() will return null if the file type is not supported.
    public static String[] getSupportedExtensions() {
        return new String[]{"mp3", "wav", "3gpp", "3gp", "amr", "aac", "m4a", "ogg"};
    }

    /**
     * Compares the name as given against lowercase extensions, so it is case-sensitive: "a.MP3"
     * returns false here, while create lowercases the name first and accepts it.
     */
    public static boolean isFilenameSupported(String filename) {
        String[] extensions = getSupportedExtensions();
        for (int i = 0; i < extensions.length; i++) {
            if (filename.endsWith("." + extensions[i])) {
                return true;
            }
        }
        return false;
    }

    // Progress listener interface.
    public interface ProgressListener {
        /**
         * Will be called by the SoundFile class periodically
         * with values between 0.0 and 1.0.  Return true to continue
         * loading the file, and false to cancel.
         */
        boolean reportProgress(double frac);
    }

    // Use the create() factory method instead.
    private SoundFile() {
    }

    /**
     * Throws FileNotFoundException for a missing path, and returns null when the lowercased name
     * has no dot or its last dot-separated part is not in the list; for "Call.Record.MP3" the
     * parts are call, record and mp3, and mp3 passes.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static SoundFile create(String fileName, ProgressListener progressListener, Boolean readBytesToEndOfFile) throws FileNotFoundException, IOException, InvalidInputException {
        File f = new File(fileName);
        if (!f.exists()) {
            throw new FileNotFoundException(fileName);
        }
        String name = f.getName().toLowerCase();
        String[] components = name.split("\\.");
        if (components.length < 2) {
            return null;
        }
        //将字符转换为数组多个参数，转换为长度可变的数组。
        if (!Arrays.asList(getSupportedExtensions()).contains(components[components.length - 1])) {
            return null;
        }
        SoundFile soundFile = new SoundFile();
        // The listener must be set before ReadFile runs, because ReadFile reports progress while
        // it decodes.
        soundFile.setProgressListener(progressListener);
        soundFile.ReadFile(f, readBytesToEndOfFile); //读取文件 ---> 核心函数
        return soundFile;
    }

    //get属性
    public String getFiletype() {
        return mFileType;
    }

    public int getFileSizeBytes() {
        return mFileSize;
    }

    public int getAvgBitrateKbps() {
        return mAvgBitRate;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    public int getNumSamples() {
        return mNumSamples;
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    /**
     * Fixed frame size of 1024 samples per channel; frame-to-time conversions, gain frames and
     * encoder input chunks all depend on it.
     */
    public int getSamplesPerFrame() {
        return 1024;
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }

    public ShortBuffer getSamples() {
        if (mDecodedSamples != null) {
            // On API 24 and 25 the buffer itself is returned and shares its position with this
            // object; on other versions a read-only view is returned, with its own position over
            // the same data.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    && ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1))) {
                return mDecodedSamples;
            } else {
                return mDecodedSamples.asReadOnlyBuffer();
            }
        }
        return null;
    }

    // Should only be called when the object is first created.
    private void setProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    // Read the sound file into a byte array.
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void ReadFile(File inputFile, Boolean readBytesToEndOfFile) throws FileNotFoundException, IOException, InvalidInputException {
        // TIMEOUT_US is in microseconds and bounds each dequeue call, so the loops below poll
        // instead of blocking.
        MediaExtractor extractor = new MediaExtractor();
        int TIMEOUT_US = 100;
        mInputFile = inputFile;
        // Files under 800 bytes are rejected before the extractor opens them; the extractor is
        // released first because the throw leaves the method.
        if (mInputFile.length() < 800) {
            extractor.release();
            throw new InvalidInputException("File too small to parse");
        }
        String mInputFilePath = mInputFile.getPath();
        String[] components = mInputFilePath.split("\\.");
        // The type is taken from the last dot-separated part of the full path, exactly as written
        // and without lowercasing.
        mFileType = components[components.length - 1];
        mFileSize = (int) mInputFile.length();

        extractor.setDataSource(mInputFile.getPath());
        final int numTracks = extractor.getTrackCount();
        // find and select the first audio track present in the file.
        MediaFormat format = null;
        int firstAudioTrackIndex;
        // Stops at the first track whose MIME type starts with audio/ and selects it; when no
        // track matches, the index ends equal to numTracks.
        for (firstAudioTrackIndex = 0; firstAudioTrackIndex < numTracks; firstAudioTrackIndex++) {
            format = extractor.getTrackFormat(firstAudioTrackIndex);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(firstAudioTrackIndex);
                break;
            }
        }
        // The extractor is released before throwing; the codec has not been created yet at this
        // point.
        if (firstAudioTrackIndex == numTracks) {
            extractor.release();
            throw new InvalidInputException("No audio track found in " + mInputFile);
        }

        mChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);//设置音频的channel
        mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);//设置音频sampleRate，根据profile判断

        // For AAC tracks the profile is read; when the format lacks it, the catch for
        // NullPointerException leaves -1 and the sample rate stays as reported.
        if (format.getString(MediaFormat.KEY_MIME).startsWith(MediaFormat.MIMETYPE_AUDIO_AAC)) {
            int codecProfileLevel = -1;
            try {
                codecProfileLevel = format.getInteger(MediaFormat.KEY_AAC_PROFILE);
            } catch (NullPointerException ex) {
                System.out.println("format.getInteger NullPointerException");
            }
            Log.d(TAG, "codecProfileLevel = " + codecProfileLevel);
            // For the HE-AAC profile the reported rate is doubled, so 22050 becomes 44100, and the
            // doubled value then drives the sample count and all later time-to-offset math.
            if (codecProfileLevel == MediaCodecInfo.CodecProfileLevel.AACObjectHE) {
                mSampleRate *= 2;
            }
        }
        // Duration is in microseconds: a 10,000,000 us track at 44100 Hz gives 10 * 44100 + 0.5,
        // truncated to 441,000 samples per channel, which the loop below uses as a stop condition.
        int expectedNumSamples = (int) ((format.getLong(MediaFormat.KEY_DURATION) / 1000000.f) * mSampleRate + 0.5f);//通过duration, samplerate计算预期的样本数

        // A decoder for the track's MIME type, configured with the track format and no output
        // surface, so decoded PCM comes back in byte buffers.
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();

        int decodedSamplesSize = 0;  // size of the output buffer containing decoded samples.
        byte[] decodedSamples = null;
        int sampleSize;
        ByteBuffer[] inputBuffers = null;
        // These arrays are indexed by the values that dequeueInputBuffer and dequeueOutputBuffer
        // return.
        inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        int inputBufferIndex;
        int outputBufferIndex;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        // Initial 1 MB buffer for the decoded PCM data; grown as needed.
        mDecodedBytes = ByteBuffer.allocate(1 << 20);//分配buffer
        // Counts the compressed input bytes handed to the decoder, not decoded bytes; it drives
        // the progress fraction and the growth estimate below.
        int decodedByteIndex = 0;

        int inputSampleSize;
        long presentationTimeUs = 0;
        Boolean firstSampleData = true;
        Boolean eof = false;
        do {
            inputBufferIndex = codec.dequeueInputBuffer(TIMEOUT_US);//得到一个inputbuffer
            // Once end of stream has been queued, no more input is read, but the loop keeps
            // draining output until the decoder reports end of stream.
            if (!eof && inputBufferIndex >= 0) {// 将inputbuffer扔到队列中来填充数据
                inputSampleSize = extractor.readSampleData(inputBuffers[inputBufferIndex], 0);//得到的数据写入这个inputbuffer中
                // Skip a 2-byte first sample of an AAC stream.
                if (firstSampleData && format.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC) && inputSampleSize == 2) {
                    // The 2-byte sample is stepped over and the dequeued input buffer is not
                    // queued on this pass; its size still counts toward decodedByteIndex.
                    extractor.advance();
                    firstSampleData = false;
                    sampleSize = inputSampleSize;
                    decodedByteIndex += sampleSize;
                } else {
                    if (inputSampleSize < 0) {
                        // A negative read size means the extractor has no samples left; an empty
                        // buffer carrying the end-of-stream flag tells the decoder to flush.
                        codec.queueInputBuffer(inputBufferIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        eof = true;
                    } else {
                        presentationTimeUs = extractor.getSampleTime();
                        codec.queueInputBuffer(inputBufferIndex, 0, inputSampleSize, presentationTimeUs, 0);
                        extractor.advance();
                        sampleSize = inputSampleSize;
                        decodedByteIndex += sampleSize;
                        if (mProgressListener != null) {
                            // Fraction of compressed bytes fed so far, so 250,000 bytes of a
                            // 1,000,000-byte file reports 0.25; a false return stops decoding and
                            // releases the extractor and codec.
                            if (!mProgressListener.reportProgress((float) decodedByteIndex / mFileSize)) {
                                // We are asked to stop reading the file.  Returning immediately.
                                // The SoundFile object is invalid and should NOT be used afterward!
                                extractor.release();
                                codec.stop();
                                codec.release();
                                return;
                            }
                        }
                    }
                    firstSampleData = false;
                }
            }

            // Get decoded stream from the decoder output buffers.  ---->decode
            outputBufferIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);

            if (outputBufferIndex >= 0 && info.size > 0) {
                // The scratch array only grows, up to the largest output chunk seen, and is reused
                // on later passes.
                if (decodedSamplesSize < info.size) {
                    decodedSamplesSize = info.size;
                    decodedSamples = new byte[decodedSamplesSize];
                }
                outputBuffers[outputBufferIndex].get(decodedSamples, 0, info.size);//解码后，输出数据到 OutputBuffer中
                outputBuffers[outputBufferIndex].clear();

                // PCM is appended to mDecodedBytes, which is replaced by a larger copy when the
                // next chunk does not fit.
                if (mDecodedBytes.remaining() < info.size) {
                    int position = mDecodedBytes.position();
                    // Extrapolates the total decoded size from the ratio of file size to
                    // compressed bytes fed, plus 20%: 1 MB decoded after 100 KB of a 1 MB file
                    // gives 10 MB * 1.2 = 12 MB.
                    int newSize = (int) ((position * (1.0 * mFileSize / decodedByteIndex)) * 1.2);
                    // Ensures at least the current chunk plus 5 MB of room beyond the position,
                    // for when the extrapolation comes out too small.
                    if (newSize - position < info.size + 5 * (1 << 20)) {
                        newSize = position + info.size + 5 * (1 << 20);
                    }

                    ByteBuffer newDecodedBytes = null;
                    // Try to allocate memory, retrying on OOM.
                    int retry = 10;
                    // Up to 10 allocation attempts, each catching OutOfMemoryError; retry reaches
                    // 0 only when every attempt failed.
                    while (retry > 0) {
                        try {
                            newDecodedBytes = ByteBuffer.allocate(newSize);
                            break;
                        } catch (OutOfMemoryError oome) {
                            retry--;
                        }
                    }
                    if (retry == 0) {
                        // Failed to allocate memory... Stop reading more data and finalize the
                        // instance with the data decoded so far.
                        break;
                    }
                    // Rewinding makes the put copy the old buffer from byte 0; the position is
                    // then restored so the next put appends right after the decoded data.
                    mDecodedBytes.rewind();
                    newDecodedBytes.put(mDecodedBytes);//将已解码的数据复制到新的buffer
                    mDecodedBytes = newDecodedBytes;
                    mDecodedBytes.position(position);
                }
                mDecodedBytes.put(decodedSamples, 0, info.size);
                // The output buffer goes back to the decoder only after its bytes have been copied
                // out.
                codec.releaseOutputBuffer(outputBufferIndex, false);
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The output buffer array can be replaced on older APIs; refreshing the cached
                // array keeps later indices pointing at valid buffers.
                outputBuffers = codec.getOutputBuffers();
            }

            // We need to stop reading the file and processing any more compressed
            // data as soon no more decodable PCM samples would be handled, when
            // end-of-stream is either signaled or soon enough as we know we have
            // enough samples according to expectedNumSamples.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                    || mDecodedBytes.position() / (2 * mChannels) >= expectedNumSamples) {
                // For stereo, a position of 1,764,000 bytes is 1,764,000 / 4 = 441,000 samples,
                // which meets the 10-second example above and ends decoding even before the
                // end-of-stream flag arrives.
                break;
            }
        } while (true);

        // Samples per channel at 2 bytes each, so 1,764,000 stereo bytes give 441,000.
        mNumSamples = mDecodedBytes.position() / (mChannels * 2);  // One sample = 2 bytes.
        mDecodedBytes.rewind();
        // The byte order is set before asShortBuffer so the view reads little-endian 16-bit PCM;
        // the view starts at the rewound position 0 and runs to the limit, which is the buffer's
        // capacity.
        mDecodedBytes.order(ByteOrder.LITTLE_ENDIAN);
        mDecodedSamples = mDecodedBytes.asShortBuffer();
        // Bits in the file divided by the duration in seconds, in kbps: 1,000,000 bytes over
        // 4,410,000 samples at 44100 Hz gives 8,000,000 * 0.01 / 1000 = 80; with no decoded
        // samples the float division gives infinity and the cast yields Integer.MAX_VALUE.
        mAvgBitRate = (int) ((mFileSize * 8) * ((float) mSampleRate / mNumSamples) / 1000);

        extractor.release();
        codec.stop();
        codec.release();

        // Compute the per-frame gains, lengths and offsets.
        mNumFrames = mNumSamples / getSamplesPerFrame();
        // Rounds up: 441,000 samples are 430 full frames plus 680 samples, so 431 frames.
        if (mNumSamples % getSamplesPerFrame() != 0) {
            mNumFrames++;
        }
        mFrameGains = new int[mNumFrames];
        mFrameLens = new int[mNumFrames];
        mFrameOffsets = new int[mNumFrames];

        int i, j;
        int gain, value;
        // Estimated compressed bytes per frame: 80 kbps is 10,000 bytes per second, and times 1024
        // / 44100 that gives about 232.
        int frameLens = (int) ((1000 * mAvgBitRate / 8) *
                ((float) getSamplesPerFrame() / mSampleRate));

        // Reads mDecodedSamples in order with channels interleaved, so frame i covers samples
        // i*1024 up to (i+1)*1024 of every channel.
        for (i = 0; i < mNumFrames; i++) {
            gain = -1;
            for (j = 0; j < getSamplesPerFrame(); j++) {
                value = 0;
                for (int k = 0; k < mChannels; k++) {
                    // When the view has no values left, the missing samples count as 0, so the
                    // rounded-up last frame can still be scanned.
                    if (mDecodedSamples.remaining() > 0) {
                        value += java.lang.Math.abs(mDecodedSamples.get());
                    }
                }
                // Channel average of absolute values by integer division; for stereo values 300
                // and 500 it is 400.
                value /= mChannels;
                if (gain < value) {
                    gain = value;
                }
            }
            // An average of 10,000 gives a gain of 100, and the full-scale 32768 gives 181.
            mFrameGains[i] = (int) Math.sqrt(gain);  // here gain = sqrt(max average absolute sample value)
            mFrameLens[i] = frameLens;  // totally not accurate...
            // Frame 10 at 80 kbps and 44100 Hz sits at 10 * 10,000 * 1024 / 44100, about 2322
            // bytes.
            mFrameOffsets[i] = (int) (i * (1000 * mAvgBitRate / 8) *
                    ((float) getSamplesPerFrame() / mSampleRate));
            // When readBytesToEndOfFile is true, the method returns after frame 0 and skips the
            // rewind below, so later gains stay 0 and mDecodedSamples is left past the first 1024
            // samples.
            if (readBytesToEndOfFile) {
                return;  // only the first frame is computed
            }
        }

        // Leaves the sample view at 0 so callers of getSamples start from the first sample.
        mDecodedSamples.rewind();
    }


    /**
     * Converts a frame range to seconds and delegates: starting at frame 43 for 43 frames at 44100
     * Hz covers about 0.998 s to 1.997 s.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void WriteFile(File outputFile, int startFrame, int numFrames)
            throws IOException {
        float startTime = (startFrame * (float) getSamplesPerFrame()) / mSampleRate;
        float endTime = ((startFrame + numFrames) * (float) getSamplesPerFrame()) / mSampleRate;
        WriteFile(outputFile, startTime, endTime);  // call core function
    }

    /**
     * Encodes the PCM between two times to AAC with MediaCodec, then writes an MP4 header followed
     * by the raw encoded frames to outputFile; it reads mDecodedBytes from startOffset and moves
     * its shared position.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void WriteFile(
            File outputFile, float startTime, float endTime)
            throws IOException {
        int TIMEOUT_US = 100;
        // The time is turned into a whole sample index before being scaled by bytes per sample
        // frame, so the offset stays sample-aligned: 1.0 s at 44100 Hz stereo is 44100 * 2 * 2 =
        // 176,400.
        int startOffset = (int) (startTime * mSampleRate) * 2 * mChannels;
        int segmentLength = (int) ((endTime - startTime) * mSampleRate);

        // Mono input is encoded as stereo.
        int numberOfChannels = (mChannels == 1) ? 2 : mChannels;
        // Stereo output runs at 128,000 bit/s, and mono input does too, because it is upmixed to
        // two channels.
        int bitrate = 64000 * numberOfChannels;  // 64 kbit/s per channel

        // audio/mp4a-latm is the MIME type for AAC.
        String mimeType = "audio/mp4a-latm";
        MediaCodec codec = MediaCodec.createEncoderByType(mimeType);
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, mSampleRate, numberOfChannels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        // Initial estimate of the encoded size; grown as needed.
        int size = (int) ((endTime - startTime) * (bitrate / 8) * 1.1);

        // Starting size: 10 s at 128,000 bit/s is 10 * 16,000 * 1.1 = 176,000 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(size);

        int inputBufIndex;
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // One input chunk holds 1024 samples per channel at 2 bytes each, 4096 bytes for stereo
        // output; mono input fills its first half and expands it.
        byte[] tempBuffer = new byte[1024 * numberOfChannels * 2];

        // PCM is read from the segment start and keeps going past the segment end until
        // numSamplesLeft runs out.
        mDecodedBytes.position(startOffset);

        // Two extra 1024-sample chunks are fed past the segment: 44,100 samples become 46,148 to
        // feed, which takes 46 chunks.
        int numSamplesLeft = segmentLength + 2048;
        // Slots for per-frame encoded sizes: 46,148 / 1024 = 45, plus 1, plus 1 more for the
        // remainder of 68, gives 47; unused slots stay 0 and go to MP4Header as they are.
        int numFramesAsInt = numSamplesLeft / 1024 + 1;
        if (numSamplesLeft % 1024 != 0) {
            numFramesAsInt++;
        }
        int[] nonMergedSampleLengths = new int[numFramesAsInt];
        int numNonMergedSampleLengths = 0;
        // Stays null until the end-of-stream input has been queued; after that the loop only
        // drains output.
        Integer encoderDone = null;
        byte[] bytes = null;
        int maxEncodedSize = 0;
        int encodedSize;
        long presentationTimeUs;
        int encoderFrameCounter = 0;
        int outputBufIndex;
        do {
            inputBufIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (encoderDone == null && inputBufIndex >= 0) {
                // Once numSamplesLeft reaches zero or below, an empty end-of-stream input is
                // queued, and the loop runs until the encoder reports that flag on its output.
                if (numSamplesLeft <= 0) {
                    codec.queueInputBuffer(inputBufIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    encoderDone = 1;
                } else {
                    inputBuffers[inputBufIndex].clear();
                    // When the codec's input buffer cannot hold a full chunk, continue jumps to
                    // the loop condition and skips the output drain for this pass.
                    if (tempBuffer.length > inputBuffers[inputBufIndex].remaining()) {
                        continue;
                    } else {
                        // Mono reads half a chunk, 2048 bytes for 1024 samples, which the upmix
                        // below doubles to 4096.
                        int copyArrayLength = (mChannels == 1) ? tempBuffer.length / 2 : tempBuffer.length;
                        // Near the end of the PCM the tail is zero-filled first and the remaining
                        // bytes are then copied over the front, so the chunk is real data followed
                        // by silence.
                        if (mDecodedBytes.remaining() < copyArrayLength) {
                            for (int i = mDecodedBytes.remaining(); i < copyArrayLength; i++) {
                                tempBuffer[i] = 0;  // pad remainder with silence
                            }
                            mDecodedBytes.get(tempBuffer, 0, mDecodedBytes.remaining());
                        } else {
                            mDecodedBytes.get(tempBuffer, 0, copyArrayLength);
                        }
                        // Walks backward from the last mono sample so that sample k, bytes 2k and
                        // 2k+1, is written to bytes 4k to 4k+3 as equal left and right samples
                        // before its source is overwritten; for 1024 samples, i = 2047 fills bytes
                        // 4092 to 4095 from bytes 2046 and 2047.
                        if (mChannels == 1) {
                            for (int i = copyArrayLength - 1; i > 0; i -= 2) { // from one channel to two channels
                                tempBuffer[i * 2 + 1] = tempBuffer[i];
                                tempBuffer[i * 2] = tempBuffer[i - 1];
                                tempBuffer[i * 2 - 1] = tempBuffer[i];
                                tempBuffer[i * 2 - 2] = tempBuffer[i - 1];
                            }
                        }
                        // Each chunk counts as 1024 samples, even when part of it was padded with
                        // silence.
                        numSamplesLeft -= 1024;
                        inputBuffers[inputBufIndex].put(tempBuffer);
                        // Timestamps follow the chunk count rather than the read position: chunk
                        // 43 at 44100 Hz gets 43 * 1024 * 1,000,000 / 44100, about 998,458 us.
                        presentationTimeUs = (long) (((encoderFrameCounter * 1024) * 1000000.0) / mSampleRate);
                        codec.queueInputBuffer(inputBufIndex, 0, tempBuffer.length, presentationTimeUs, 0);
                        encoderFrameCounter++;
                    }
                }
            }

            outputBufIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            // Only non-empty outputs with a non-negative timestamp are copied; each accepted size
            // is also recorded as one MP4 sample length.
            if (outputBufIndex >= 0 && info.size > 0 && info.presentationTimeUs >= 0) {
                // Sizes beyond the array's capacity are not recorded, though their bytes are still
                // added to the buffer below.
                if (numNonMergedSampleLengths < nonMergedSampleLengths.length) {
                    nonMergedSampleLengths[numNonMergedSampleLengths] = info.size;
                    numNonMergedSampleLengths++;
                }
                if (maxEncodedSize < info.size) {
                    maxEncodedSize = info.size;
                    bytes = new byte[maxEncodedSize];
                }
                outputBuffers[outputBufIndex].get(bytes, 0, info.size);
                outputBuffers[outputBufIndex].clear();
                codec.releaseOutputBuffer(outputBufIndex, false);  // return the ByteBuffer to the system

                // Grows the encoded buffer by 20% and copies the old content from byte 0, so
                // 176,000 bytes become 211,200.
                if (buffer.remaining() < info.size) {  // reallocate, because ByteBuffer.put method does not do it for us
                    encodedSize = (int) (size * 1.2);  // 20%
                    ByteBuffer newEncoded = ByteBuffer.allocate(encodedSize);
                    int position = buffer.position();
                    buffer.rewind();
                    newEncoded.put(buffer);
                    newEncoded.position(position);  // should be at the end.
                    buffer = newEncoded;//new allocate
                    size = encodedSize;//new size
                }
                buffer.put(bytes, 0, info.size);//写入文件
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            }
        } while ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);

        // The position marks the end of the encoded data; rewinding lets the writes below read
        // from the start.
        int encodedFrameSize = buffer.position();
        buffer.rewind();

        codec.stop();
        codec.release();

        byte[] encodedBytes = new byte[4096];
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            // The header is built from the sample rate, the output channel count, the recorded
            // frame sizes and the bit rate, and it is written before any encoded bytes.
            outputStream.write(MP4Header.getMP4Header(mSampleRate, numberOfChannels,
                    nonMergedSampleLengths, bitrate));
            int length = encodedFrameSize;
            // Copies in 4096-byte blocks while more than 4096 bytes remain; a last block of
            // exactly 4096 bytes goes through the remainder branch.
            while (length - buffer.position() > encodedBytes.length) {//4096
                buffer.get(encodedBytes);
                outputStream.write(encodedBytes);
            }
            int remaining = length - buffer.position();
            if (remaining > 0) {//remains
                buffer.get(encodedBytes, 0, remaining);
                outputStream.write(encodedBytes, 0, remaining);
            }
        } catch (IOException e) {
            // The stack trace is logged and the same IOException is rethrown, so callers still see
            // the failure.
            Log.e(TAG, "Failed to create the .m4a file.");
            Log.e(TAG, getStackTrace(e));
            throw e;
        }
    }

    // Swap the left and right 16-bit samples of each stereo frame.
    private void swapLeftRightChannels(byte[] finalBytes) {
        // Reusable 2-byte holders for one left sample and one right sample.
        byte[] leftBytes = new byte[2];
        byte[] rightBytes = new byte[2];

        // Arrays whose length is not a multiple of 4, the size of one stereo frame of two 16-bit
        // samples, are left unchanged.
        if (finalBytes.length % 4 != 0) {
            return;
        }

        // Each 4-byte step swaps the first and second 2-byte samples in place, so bytes a b c d
        // become c d a b.
        for (int i = 0; i < finalBytes.length; i += 4) {
            leftBytes[0] = finalBytes[i];
            leftBytes[1] = finalBytes[i + 1];
            rightBytes[0] = finalBytes[i + 2];
            rightBytes[1] = finalBytes[i + 3];
            finalBytes[i] = rightBytes[0];
            finalBytes[i + 1] = rightBytes[1];
            finalBytes[i + 2] = leftBytes[0];
            finalBytes[i + 3] = leftBytes[1];
        }
    }

    /**
     * Frame range to seconds, as in WriteFile: starting at frame 0 for 43 frames at 44100 Hz
     * covers 0 to about 0.998 s.
     */
    public void WriteWAVFile(File outputFile, int startFrame, int numFrames)
            throws IOException {
        float startTime = (startFrame * (float) getSamplesPerFrame()) / mSampleRate;
        float endTime = ((startFrame + numFrames) * (float) getSamplesPerFrame()) / mSampleRate;
        WriteWAVFile(outputFile, startTime, endTime);
    }

    // Writes the samples between startTime and endTime as a 16-bit PCM WAV file.
    public void WriteWAVFile(File outputFile, float startTime, float endTime)
            throws IOException {

        // Offset and length in whole samples per channel: 0.5 s to 1.5 s at 44100 Hz stereo gives
        // an offset of 22,050 * 4 = 88,200 bytes and 44,100 samples.
        int startOffset = (int) (startTime * mSampleRate) * 2 * mChannels;
        int numSamples = (int) ((endTime - startTime) * mSampleRate);

        // The stream is opened before the try, so the finally closes it whether writing succeeds
        // or throws.
        FileOutputStream outputStream = new FileOutputStream(outputFile);
        try {
        // The WAV header uses the original rate, channel count and sample count; no upmixing
        // happens on this path.
        byte[] headerBytes = WAVHeader.getWAVHeader(mSampleRate, mChannels, numSamples);
        byte[] bytes;

        outputStream.write(headerBytes);

        // A chunk of 1024 samples per channel is 4096 bytes for stereo; 44,100 stereo samples make
        // 176,400 bytes, which is 43 full chunks plus 272 bytes.
        int maxAllocSize = 1024 * mChannels * 2;
        bytes = new byte[maxAllocSize];

        int totalSize = numSamples * mChannels * 2;
        int length;

        mDecodedBytes.position(startOffset);
        length = totalSize;
        while (length >= bytes.length) {
            // When less PCM remains than a chunk, the tail is zeroed and the remaining bytes are
            // copied to the front, padding past the end of the decoded data with silence.
            if (mDecodedBytes.remaining() < bytes.length) {
                for (int i = mDecodedBytes.remaining(); i < bytes.length; i++) {
                    bytes[i] = 0;  // pad final sample with zeroes
                }
                mDecodedBytes.get(bytes, 0, mDecodedBytes.remaining());
            } else {
                mDecodedBytes.get(bytes);
            }
            // In stereo chunks each left and right sample is swapped before writing; other channel
            // counts are written unchanged.
            if (mChannels == 2) {
                swapLeftRightChannels(bytes);
            }
            outputStream.write(bytes);
            length -= bytes.length;
        }
        // The remainder, shorter than a chunk, gets the same padding and swap, and only length
        // bytes are written.
        if (length > 0) {
            if (mDecodedBytes.remaining() < length) {
                for (int i = mDecodedBytes.remaining(); i < length; i++) {
                    bytes[i] = 0;  // pad final sample with zeroes
                }
                mDecodedBytes.get(bytes, 0, mDecodedBytes.remaining());
            } else {
                mDecodedBytes.get(bytes, 0, length);
            }
            if (mChannels == 2) {
                swapLeftRightChannels(bytes);
            }
            outputStream.write(bytes, 0, length);
        }
        } finally {
            outputStream.close();
        }
    }

    // Dump the samples to a text file for debugging.
    private void DumpSamples(String filename) {
        // Output to the debug directory on external storage, or its root as a fallback.
        String rawSDCard = Environment.getExternalStorageDirectory().getPath();
        // Adds a trailing slash so the subdirectory path joins correctly.
        if (!rawSDCard.endsWith("/")) {
            rawSDCard = rawSDCard + "/";
        }
        String outputDir = rawSDCard + "media/audio/debug/";
        // Make sure the directory exists!
        File outputDirFile = new File(outputDir);
        // The mkdirs result is ignored; isDirectory decides, and the storage root is used when the
        // debug directory does not exist.
        outputDirFile.mkdirs();
        if (!outputDirFile.isDirectory()) {
            outputDir = rawSDCard;
        }
        // A null or empty name selects samples.tsv.
        if (filename == null || filename.isEmpty()) {
            filename = "samples.tsv";
        }
        File outputFile = new File(outputDir + filename);
        BufferedWriter outputWriter = null;

        // Make sure we're at the start
        mDecodedSamples.rewind();
        try {
            String outputString;
            outputWriter = new BufferedWriter(new FileWriter(outputFile));
            // One line per sample index: the time in seconds, then one tab-separated value per
            // channel; at 44100 Hz, sample 44100 starts with 1.0.
            for (int i = 0; i < mNumSamples; i++) {
                outputString = Float.toString((float) i / mSampleRate);
                for (int j = 0; j < mChannels; j++) {
                    outputString += "\t" + (int) mDecodedSamples.get();
                }
                outputString += "\n";
                outputWriter.write(outputString);
            }
        } catch (IOException e) {
            Log.w(TAG, "Failed to create the sample TSV file.");
            Log.w(TAG, getStackTrace(e));
        }
        // Closing has its own try, so a failure there, including a writer that was never opened,
        // is only logged.
        try {
            outputWriter.close();
        } catch (Exception e) {
            Log.w(TAG, "Failed to close sample TSV file.");
            Log.w(TAG, getStackTrace(e));
        }
        mDecodedSamples.rewind();  // leave the object in a clean state
    }

    // Dump the samples to the default filename.
    private void DumpSamples() {
        DumpSamples(null);
    }

    /**
     * Renders the full stack trace into a string for Log.
     */
    private String getStackTrace(Exception e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        return stringWriter.toString();
    }

    /**
     * Converts the frame bounds to seconds and encodes that range to outputFile; it returns 3 when
     * encoding completes, and exceptions from encoding propagate.
     */
    public int trimFile(File outputFile, int startFrame, int endFrame) throws Exception {
        float startTime = (startFrame * (float) getSamplesPerFrame()) / mSampleRate;
        float endTime = (endFrame * (float) getSamplesPerFrame()) / mSampleRate;
        writeTimeBetweenFile(outputFile, startTime, endTime);  // call core fuc 保存文件函数
        return 3;
    }

    // 移除音频中间部分
    public int removeMiddleFile(File outputFile, int startFrame, int cutStartFrame, int cutEndFrame, int endFrame) throws Exception {
        float startTime = (startFrame * (float) getSamplesPerFrame()) / mSampleRate;
        float endTime = (endFrame * (float) getSamplesPerFrame()) / mSampleRate;
        float cutStartTime = (cutStartFrame * (float) getSamplesPerFrame()) / mSampleRate;
        float cutEndTime = (cutEndFrame * (float) getSamplesPerFrame()) / mSampleRate;
        // The output file is created before the path comparison, so it exists even when 6 is
        // returned for matching paths.
        outputFile.createNewFile();
        if (mInputFile.getPath().equals(outputFile.getPath())) {
            return 6;//input file and output file can not be the same
        }
        // Delegates to the float overload, which encodes the range with the cut part skipped; that
        // method's own result is ignored and 4 is returned.
        removeMiddleFile(outputFile, startTime, cutStartTime, cutEndTime, endTime);  // call core fuc 保存文件函数
        return 4;
    }

    // 裁剪音频：移除选区并复制选区
    public int cutFile(Context context, File outputFile, int startFrame, int cutStartFrame, int cutEndFrame, int endFrame) throws Exception {
        // The four frame bounds become seconds with the same 1024 / sample-rate scale used by the
        // other entry points.
        float startTime = (startFrame * (float) getSamplesPerFrame()) / mSampleRate;
        float endTime = (endFrame * (float) getSamplesPerFrame()) / mSampleRate;
        float cutStartTime = (cutStartFrame * (float) getSamplesPerFrame()) / mSampleRate;
        float cutEndTime = (cutEndFrame * (float) getSamplesPerFrame()) / mSampleRate;
        outputFile.createNewFile();
        if (mInputFile.getPath().equals(outputFile.getPath())) {
            return 6;//input file and output file can not be the same
        }
        // First the output file receives the range without the selection.
        removeMiddleFile(outputFile, startTime, cutStartTime, cutEndTime, endTime);  // call core fuc 保存文件函数
        // Rewinds the shared PCM cursor that the encode moved; copyFile then sets its own start
        // offset.
        mDecodedBytes.rewind();
        // Second, the selection itself is saved as the clipboard temp file and registered for a
        // later pasteFile; its result is ignored and 1 is returned.
        copyFile(context, cutStartFrame, cutEndFrame);
        return 1;
    }

    // 复制音频
    public int copyFile(Context context, int startFrame, int endFrame) throws Exception {
        // Converts the selection to seconds; the clip goes to a fixed-name file in FileUtil's temp
        // directory, which overwrites any earlier copy.
        float startTime = (startFrame * (float) getSamplesPerFrame()) / mSampleRate;
        float endTime = (endFrame * (float) getSamplesPerFrame()) / mSampleRate;
        File outputFile = new File(FileUtil.getTempSaveDirectory(context) + "ringRm_copy_temp.aac");
        // Returns 6 without writing anything when that fixed path is the file being edited.
        if (mInputFile.getPath().equals(outputFile.getPath())) {
            return 6;//input file and output file can not be the same
        }
        outputFile.createNewFile();
        writeTimeBetweenFile(outputFile, startTime, endTime);  // call core fuc 保存文件函数
        // pasteFile checks this recorded path later; it is set only after the encode has finished
        // without throwing.
        EditAudioFileManager.getInstance().setTempCopyFile(outputFile.getPath());
        return 0;
    }

    // 粘贴音频
    public int pasteFile(Context context, File outputFile, int startFrame, int endFrame) throws Exception {
        // Reads the recorded clipboard path; the paste goes ahead when it is empty or ends with
        // aac, and otherwise 5 is returned and nothing is written.
        String tempCopyFile = EditAudioFileManager.getInstance().getTempCopyFile();
        if (TextUtils.isEmpty(tempCopyFile) || tempCopyFile.endsWith("aac")) {
            float startTime = (startFrame * (float) getSamplesPerFrame()) / mSampleRate;
            float endTime = (endFrame * (float) getSamplesPerFrame()) / mSampleRate;
            // The clip is always read from the fixed temp path, not from the recorded string.
            File tempFile = new File(FileUtil.getTempSaveDirectory(context) + "ringRm_copy_temp.aac");
            // The clip is decoded into a second SoundFile kept in mTempSoundFile, which mergeFile
            // reads; ReadFile is called directly, so there is no progress listener and no
            // extension check.
            mTempSoundFile = new SoundFile();
            // False makes ReadFile scan every frame and finish with the clip's sample view
            // rewound.
            boolean readBytesToEndOfFile = false;
            mTempSoundFile.ReadFile(tempFile, readBytesToEndOfFile);// 读取文件 参数
            // Clip length rounded up to whole frames: 100 frames at 44100 Hz give 100 * 1024 /
            // 44100, about 2.32 s.
            float pasteFileTime = (float) (mTempSoundFile.getNumFrames() * getSamplesPerFrame()) / mTempSoundFile.mSampleRate;
            Log.d(TAG, "pasteFileTime = " + pasteFileTime);
            outputFile.createNewFile();
            // Inserts the clip at startTime; endTime limits how much of the original follows it.
            mergeFile(outputFile, startTime, endTime, pasteFileTime);
            return 2;
        } else {
            return 5;
        }
    }

    // 移除音频
    public int removeMiddleFile(File outputFile, float startTime, float cutStartTime, float cutEndTime, float endTime) throws Exception {
        // Encodes startTime to endTime with the cut range left out, as AAC in an MP4 container;
        // the input loop jumps the PCM cursor over the cut, and 4 is returned both on success and
        // when the result would be too short to encode.
        int TIMEOUT_US = 100;
        int startOffset = (int) (startTime * mSampleRate) * 2 * mChannels;
        int startCutOffset = (int) (cutStartTime * mSampleRate) * 2 * mChannels;
        int endCutOffset = (int) (cutEndTime * mSampleRate) * 2 * mChannels;
        // Kept length in samples: a 10 s range with a 2 s cut at 44100 Hz gives 8 * 44100 =
        // 352,800.
        int segmentLength = (int) ((endTime - startTime - (cutEndTime - cutStartTime)) * mSampleRate);

        // Mono input is encoded as stereo.
        int numberOfChannels = (mChannels == 1) ? 2 : mChannels;
        int bitrate = 64000 * numberOfChannels;  // 64 kbit/s per channel

        String mimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
        MediaCodec codec = MediaCodec.createEncoderByType(mimeType);
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, mSampleRate, numberOfChannels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        // Initial estimate of the encoded size; grown as needed.
        int size = (int) ((endTime - startTime - (cutEndTime - cutStartTime)) * (bitrate / 8) * 1.1);

        // Under 10 bytes, which is below about 0.6 ms of kept audio at 17,600 bytes per second,
        // the encoder is released and nothing is written.
        if (size < 10) {
            codec.stop();
            codec.release();
            return 4;
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);

        int inputBufIndex;
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] tempBuffer = new byte[1024 * numberOfChannels * 2];

        // Reading starts at the range start and passes the cut by jumping over it rather than
        // reading it.
        mDecodedBytes.position(startOffset);

        // The chunk count and the size array follow the kept length plus two extra chunks, as in
        // WriteFile.
        int numSamplesLeft = segmentLength + 2048;
        int numFramesAsInt = numSamplesLeft / 1024 + 1;
        if (numSamplesLeft % 1024 != 0) {
            numFramesAsInt++;
        }
        int[] nonMergedSampleLengths = new int[numFramesAsInt];
        int numNonMergedSampleLengths = 0;

        Integer encoderDone = null;
        byte[] bytes = null;
        int maxEncodedSize = 0;
        int encodedSize;
        long presentationTimeUs;
        int encoderFrameCounter = 0;
        int outputBufIndex;
        do {
            inputBufIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (encoderDone == null && inputBufIndex >= 0) {
                if (numSamplesLeft <= 0) {
                    codec.queueInputBuffer(inputBufIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    encoderDone = 1;
                } else {
                    inputBuffers[inputBufIndex].clear();
                    if (tempBuffer.length > inputBuffers[inputBufIndex].remaining()) {
                        continue;
                    } else {
                        // The cut is checked once per chunk, before reading, so the jump happens
                        // only when a chunk starts inside it: with 4096-byte stereo chunks from 0
                        // and a cut from 10,000 to 50,000, chunks start at 0, 4096 and 8192, the
                        // last one reads to 12,288, and the next read starts at 50,000.
                        int currentPosition = mDecodedBytes.position();
                        if(currentPosition>=startCutOffset && currentPosition< endCutOffset){
                            // 跳过选区：调整position位置为endCutOffset
                            mDecodedBytes.position(endCutOffset);
                        }
                        int copyArrayLength = (mChannels == 1) ? tempBuffer.length / 2 : tempBuffer.length;
                        if (mDecodedBytes.remaining() < copyArrayLength) {
                            for (int i = mDecodedBytes.remaining(); i < copyArrayLength; i++) {
                                tempBuffer[i] = 0;  // pad remainder with silence
                            }
                            mDecodedBytes.get(tempBuffer, 0, mDecodedBytes.remaining());
                        } else {
                            mDecodedBytes.get(tempBuffer, 0, copyArrayLength);
                        }
                        if (mChannels == 1) {
                            for (int i = copyArrayLength - 1; i > 0; i -= 2) { // from one channel to two channels
                                tempBuffer[i * 2 + 1] = tempBuffer[i];
                                tempBuffer[i * 2] = tempBuffer[i - 1];
                                tempBuffer[i * 2 - 1] = tempBuffer[i];
                                tempBuffer[i * 2 - 2] = tempBuffer[i - 1];
                            }
                        }
                        numSamplesLeft -= 1024;
                        inputBuffers[inputBufIndex].put(tempBuffer);
                        presentationTimeUs = (long) (((encoderFrameCounter * 1024) * 1000000.0) / mSampleRate);
                        codec.queueInputBuffer(inputBufIndex, 0, tempBuffer.length, presentationTimeUs, 0);
                        encoderFrameCounter++;
                    }
                }
            }

            outputBufIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outputBufIndex >= 0 && info.size > 0 && info.presentationTimeUs >= 0) {
                if (numNonMergedSampleLengths < nonMergedSampleLengths.length) {
                    nonMergedSampleLengths[numNonMergedSampleLengths] = info.size;
                    numNonMergedSampleLengths++;
                }
                if (maxEncodedSize < info.size) {
                    maxEncodedSize = info.size;
                    bytes = new byte[maxEncodedSize];
                }
                outputBuffers[outputBufIndex].get(bytes, 0, info.size);
                outputBuffers[outputBufIndex].clear();
                codec.releaseOutputBuffer(outputBufIndex, false);  // return the ByteBuffer to the system

                if (buffer.remaining() < info.size) {  // reallocate, because ByteBuffer.put method does not do it for us
                    encodedSize = (int) (size * 1.2);  // 20%
                    ByteBuffer newEncoded = ByteBuffer.allocate(encodedSize);
                    int position = buffer.position();
                    buffer.rewind();
                    newEncoded.put(buffer);
                    newEncoded.position(position);  // should be at the end.
                    buffer = newEncoded;//new allocate
                    size = encodedSize;//new size
                }
                buffer.put(bytes, 0, info.size);//写入文件
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            }
        } while ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);

        int encodedFrameSize = buffer.position();
        buffer.rewind();

        codec.stop();
        codec.release();

        byte[] encodedBytes = new byte[4096];

        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            outputStream.write(MP4Header.getMP4Header(mSampleRate, numberOfChannels,
                    nonMergedSampleLengths, bitrate));

            int length = encodedFrameSize;
            while (length - buffer.position() > encodedBytes.length) {
                buffer.get(encodedBytes);
                outputStream.write(encodedBytes);
            }
            int remaining = length - buffer.position();
            if (remaining > 0) {
                buffer.get(encodedBytes, 0, remaining);
                outputStream.write(encodedBytes, 0, remaining);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Failed to create the .m4a file.");
            throw e;
        }
        // Same return code as the short-input exit above.
        return 4;
    }

    // 混音相关：在startTime处插入复制的音频
    public void mergeFile(File outputFile, float startTime, float endTime, float pasteFileTime) throws Exception {
        // Encodes the original from its start with the temp clip inserted at startTime, using a
        // running byte offset to choose for each chunk whether to read the original or
        // mTempSoundFile; it writes the MP4 file and returns once the encoder reports end of
        // stream.
        int TIMEOUT_US = 100;
        // Multiplied by 0, so the original is always read from byte 0 whatever startTime is.
        int startOffset = (int) (mChannels * mSampleRate * 0 * 2);
        // endTime and startTime become byte offsets into the original's PCM: whole samples times 2
        // bytes times channels.
        int endOffset = (int) (mSampleRate * endTime) * 2 * mChannels;
        int insertOffset = (int) (mSampleRate * startTime) * 2 * mChannels;

        // Always 0, so the clip section begins right after insertOffset.
        int zeroOffset = mTempSoundFile.mSampleRate * 0 * 2 * mTempSoundFile.mChannels;
        // Clip length in the clip's own byte layout: 2 s at 44100 Hz stereo is 88,200 * 4 =
        // 352,800 bytes.
        int compensateOffset = (int) (mTempSoundFile.mSampleRate * pasteFileTime) * 2 * mTempSoundFile.mChannels;

        // Samples to feed are the original up to endTime plus the clip: 10 s plus 2 s at 44100 Hz
        // gives 529,200, plus the two spare chunks below.
        int segmentLength = (int) ((endTime + pasteFileTime) * mSampleRate);

        // Mono input is encoded as stereo.
        int numberOfChannels = (mChannels == 1) ? 2 : mChannels;
        int bitrate = 64000 * numberOfChannels;  // 64 kbit/s per channel

        String mimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
        MediaCodec codec = MediaCodec.createEncoderByType(mimeType);
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, mSampleRate, numberOfChannels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        // Initial estimate of the encoded size; grown as needed.
        int size = (int) ((endTime + pasteFileTime) * (bitrate / 8) * 1.1);

        // Initial size: 12 s at 16,000 bytes per second times 1.1 is 211,200 bytes, grown in 20%
        // steps as needed.
        ByteBuffer buffer = ByteBuffer.allocate(size);

        int inputBufIndex;
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] tempBuffer = new byte[1024 * numberOfChannels * 2];

        // Both cursors are reset, the original to byte 0 here and the clip to 0 below.
        mDecodedBytes.position(startOffset);
        int numSamplesLeft = segmentLength + 2048;
        int numFramesAsInt = numSamplesLeft / 1024 + 1;
        if (numSamplesLeft % 1024 != 0) {
            numFramesAsInt++;
        }
        int[] nonMergedSampleLengths = new int[numFramesAsInt];
        mTempSoundFile.mDecodedBytes.position(0);
        int numNonMergedSampleLengths = 0;

        // Offset reached in the combined output, used to pick the data source.
        int currentOffset = 0;
        Integer encoderDone = null;
        byte[] bytes = null;
        int maxEncodedSize = 0;
        int encodedSize;
        long presentationTimeUs;
        int encoderFrameCounter = 0;
        int outputBufIndex;
        do {
            inputBufIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (encoderDone == null && inputBufIndex >= 0) {
                if (numSamplesLeft <= 0) {
                    codec.queueInputBuffer(inputBufIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    encoderDone = 1;
                } else {
                    inputBuffers[inputBufIndex].clear();
                    if (tempBuffer.length > inputBuffers[inputBufIndex].remaining()) {
                        continue;
                    } else {
                        // Phase one copies the original while currentOffset is at or below
                        // insertOffset; the test uses the value stored one pass earlier, so with
                        // insertOffset 8192 and 4096-byte stereo chunks the original is read up to
                        // byte 16,384 before the clip starts.
                        if (currentOffset <= insertOffset) {
                            currentOffset = mDecodedBytes.position();
                            int copyArrayLength = (mChannels == 1) ? tempBuffer.length / 2 : tempBuffer.length;

                            if (mDecodedBytes.remaining() < copyArrayLength) {
                                for (int i = mDecodedBytes.remaining(); i < copyArrayLength; i++) {
                                    tempBuffer[i] = 0;  // pad remainder with silence
                                }
                                mDecodedBytes.get(tempBuffer, 0, mDecodedBytes.remaining());
                            } else {
                                mDecodedBytes.get(tempBuffer, 0, copyArrayLength);
                            }
                            if (mChannels == 1) {
                                for (int i = copyArrayLength - 1; i > 0; i -= 2) { // from one channel to two channels
                                    tempBuffer[i * 2 + 1] = tempBuffer[i];
                                    tempBuffer[i * 2] = tempBuffer[i - 1];
                                    tempBuffer[i * 2 - 1] = tempBuffer[i];
                                    tempBuffer[i * 2 - 2] = tempBuffer[i - 1];
                                }
                            }
                            numSamplesLeft -= 1024;
                            inputBuffers[inputBufIndex].put(tempBuffer);
                            presentationTimeUs = (long) (((encoderFrameCounter * 1024) * 1000000.0) / mSampleRate);
                            codec.queueInputBuffer(inputBufIndex, 0, tempBuffer.length, presentationTimeUs, 0);
                            encoderFrameCounter++;
                        } else if (currentOffset > insertOffset + zeroOffset && currentOffset <= insertOffset + compensateOffset) {
                            // 选区部分填入临时文件数据
                            currentOffset = mDecodedBytes.position() + mTempSoundFile.mDecodedBytes.position();
                            // Phase two reads the clip; currentOffset is the sum of both cursors,
                            // so it grows with the clip bytes fed, and the clip's own channel
                            // count decides whether to upmix.
                            int copyArrayLength = (mTempSoundFile.mChannels == 1) ? tempBuffer.length / 2 : tempBuffer.length;
                            if (mTempSoundFile.mDecodedBytes.remaining() < copyArrayLength) {
                                for (int i = mTempSoundFile.mDecodedBytes.remaining(); i < copyArrayLength; i++) {
                                    tempBuffer[i] = 0;  // pad remainder with silence
                                }
                                mTempSoundFile.mDecodedBytes.get(tempBuffer, 0, mTempSoundFile.mDecodedBytes.remaining());
                            } else {
                                mTempSoundFile.mDecodedBytes.get(tempBuffer, 0, copyArrayLength);
                            }
                            if (mTempSoundFile.mChannels == 1) {
                                for (int i = copyArrayLength - 1; i > 0; i -= 2) { // from one channel to two channels
                                    tempBuffer[i * 2 + 1] = tempBuffer[i];
                                    tempBuffer[i * 2] = tempBuffer[i - 1];
                                    tempBuffer[i * 2 - 1] = tempBuffer[i];
                                    tempBuffer[i * 2 - 2] = tempBuffer[i - 1];
                                }
                            }
                            numSamplesLeft -= 1024;
                            inputBuffers[inputBufIndex].put(tempBuffer);
                            // Timestamps here use the clip's sample rate, while the chunk counter
                            // keeps running across all phases.
                            presentationTimeUs = (long) (((encoderFrameCounter * 1024) * 1000000.0) / mTempSoundFile.mSampleRate);
                            codec.queueInputBuffer(inputBufIndex, 0, tempBuffer.length, presentationTimeUs, 0);
                            encoderFrameCounter++;
                        } else if (currentOffset > insertOffset + compensateOffset && currentOffset <= endOffset + compensateOffset) {
                            // Phase three continues the original from where phase one left its
                            // cursor, until the summed offset passes endOffset plus the clip
                            // length.
                            currentOffset = mDecodedBytes.position() + mTempSoundFile.mDecodedBytes.position();
                            int copyArrayLength = (mChannels == 1) ? tempBuffer.length / 2 : tempBuffer.length;

                            if (mDecodedBytes.remaining() < copyArrayLength) {
                                for (int i = mDecodedBytes.remaining(); i < copyArrayLength; i++) {
                                    tempBuffer[i] = 0;  // pad remainder with silence
                                }
                                mDecodedBytes.get(tempBuffer, 0, mDecodedBytes.remaining());
                            } else {
                                mDecodedBytes.get(tempBuffer, 0, copyArrayLength);
                            }
                            if (mChannels == 1) {
                                for (int i = copyArrayLength - 1; i > 0; i -= 2) { // from one channel to two channels
                                    tempBuffer[i * 2 + 1] = tempBuffer[i];
                                    tempBuffer[i * 2] = tempBuffer[i - 1];
                                    tempBuffer[i * 2 - 1] = tempBuffer[i];
                                    tempBuffer[i * 2 - 2] = tempBuffer[i - 1];
                                }
                            }
                            numSamplesLeft -= 1024;
                            inputBuffers[inputBufIndex].put(tempBuffer);
                            presentationTimeUs = (long) (((encoderFrameCounter * 1024) * 1000000.0) / mSampleRate);
                            codec.queueInputBuffer(inputBufIndex, 0, tempBuffer.length, presentationTimeUs, 0);
                            encoderFrameCounter++;
                        } else {
                            // No phase matched, so numSamplesLeft is set to 0 and the next free
                            // input buffer carries end of stream, even if fewer samples were fed
                            // than planned.
                            Log.d(TAG, "-----------------------------------  num_samples_left = " + numSamplesLeft);
                            numSamplesLeft = 0;
                        }
                    }
                }
            }

            outputBufIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outputBufIndex >= 0 && info.size > 0 && info.presentationTimeUs >= 0) {
                if (numNonMergedSampleLengths < nonMergedSampleLengths.length) {
                    nonMergedSampleLengths[numNonMergedSampleLengths] = info.size;
                    numNonMergedSampleLengths++;
                }
                if (maxEncodedSize < info.size) {
                    maxEncodedSize = info.size;
                    bytes = new byte[maxEncodedSize];
                }
                outputBuffers[outputBufIndex].get(bytes, 0, info.size);
                outputBuffers[outputBufIndex].clear();
                codec.releaseOutputBuffer(outputBufIndex, false);  // return the ByteBuffer to the system

                if (buffer.remaining() < info.size) {  // reallocate, because ByteBuffer.put method does not do it for us
                    encodedSize = (int) (size * 1.2);  // 20%
                    ByteBuffer newEncoded = ByteBuffer.allocate(encodedSize);
                    int position = buffer.position();
                    buffer.rewind();
                    newEncoded.put(buffer);
                    newEncoded.position(position);  // should be at the end.
                    buffer = newEncoded;//new allocate
                    size = encodedSize;//new size
                }
                buffer.put(bytes, 0, info.size);//写入文件
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            }
            // Output is written inside the loop when the end-of-stream flag appears, and the
            // method returns from there; apart from exceptions the loop has no other exit.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                int encodedFrameSize = buffer.position();
                buffer.rewind();

                codec.stop();
                codec.release();

                byte[] encodedBytes = new byte[4096];

                try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                    outputStream.write(MP4Header.getMP4Header(mSampleRate, numberOfChannels,
                            nonMergedSampleLengths, bitrate));
                    int length = encodedFrameSize;
                    while (length - buffer.position() > encodedBytes.length) {//4096
                        buffer.get(encodedBytes);
                        outputStream.write(encodedBytes);
                    }
                    int remaining = length - buffer.position();
                    if (remaining > 0) {//remains
                        buffer.get(encodedBytes, 0, remaining);
                        outputStream.write(encodedBytes, 0, remaining);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to create the .m4a file.");
                    throw e;
                }
                return;
            }
        } while (true);
    }

    /**
     * Encodes the PCM from startTime to endTime into AAC with an MP4 header, as WriteFile does,
     * but writes the file inside the loop when the encoder reports end of stream and returns 3;
     * trimFile and copyFile both use it.
     */
    public int writeTimeBetweenFile(File outputFile, float startTime, float endTime) throws Exception {
        int TIMEOUT_US = 100;
        // Same sample-aligned offset as WriteFile: 2.5 s at 44100 Hz mono is 110,250 * 2 * 1 =
        // 220,500 bytes.
        int startOffset = (int) (startTime * mSampleRate) * 2 * mChannels;

        int segmentLength = (int) ((endTime - startTime) * mSampleRate);

        // Mono input is encoded as stereo.
        int numberOfChannels = (mChannels == 1) ? 2 : mChannels;
        int bitrate = 64000 * numberOfChannels;  // 64 kbit/s per channel

        // MIMETYPE_AUDIO_AAC is the same audio/mp4a-latm string that WriteFile spells out.
        String mimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
        MediaCodec codec = MediaCodec.createEncoderByType(mimeType);
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, mSampleRate, numberOfChannels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        // Initial estimate of the encoded size; grown as needed.
        int size = (int) ((endTime - startTime) * (bitrate / 8) * 1.1);

        ByteBuffer buffer = ByteBuffer.allocate(size);

        int inputBufIndex;
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] tempBuffer = new byte[1024 * numberOfChannels * 2];

        // Moves the shared PCM cursor to the segment start; once encoding ends it is left past the
        // segment end.
        mDecodedBytes.position(startOffset);

        int numSamplesLeft = segmentLength + 2048;
        int numFramesAsInt = numSamplesLeft / 1024 + 1;
        if (numSamplesLeft % 1024 != 0) {
            numFramesAsInt++;
        }
        int[] nonMergedSampleLengths = new int[numFramesAsInt];
        int numNonMergedSampleLengths = 0;

        Integer encoderDone = null;
        byte[] bytes = null;
        int maxEncodedSize = 0;
        int encodedSize;
        long presentationTimeUs;
        int encoderFrameCounter = 0;
        int outputBufIndex;
        do {
            inputBufIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (encoderDone == null && inputBufIndex >= 0) {
                if (numSamplesLeft <= 0) {
                    codec.queueInputBuffer(inputBufIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    encoderDone = 1;
                } else {
                    inputBuffers[inputBufIndex].clear();
                    if (tempBuffer.length > inputBuffers[inputBufIndex].remaining()) {
                        continue;
                    } else {
                        int copyArrayLength = (mChannels == 1) ? tempBuffer.length / 2 : tempBuffer.length;
                        if (mDecodedBytes.remaining() < copyArrayLength) {
                            for (int i = mDecodedBytes.remaining(); i < copyArrayLength; i++) {
                                tempBuffer[i] = 0;  // pad remainder with silence
                            }
                            mDecodedBytes.get(tempBuffer, 0, mDecodedBytes.remaining());
                        } else {
                            mDecodedBytes.get(tempBuffer, 0, copyArrayLength);
                        }
                        if (mChannels == 1) {
                            for (int i = copyArrayLength - 1; i > 0; i -= 2) { // from one channel to two channels
                                tempBuffer[i * 2 + 1] = tempBuffer[i];
                                tempBuffer[i * 2] = tempBuffer[i - 1];
                                tempBuffer[i * 2 - 1] = tempBuffer[i];
                                tempBuffer[i * 2 - 2] = tempBuffer[i - 1];
                            }
                        }
                        numSamplesLeft -= 1024;
                        inputBuffers[inputBufIndex].put(tempBuffer);
                        presentationTimeUs = (long) (((encoderFrameCounter * 1024) * 1000000.0) / mSampleRate);
                        codec.queueInputBuffer(inputBufIndex, 0, tempBuffer.length, presentationTimeUs, 0);
                        encoderFrameCounter++;
                    }
                }
            }

            outputBufIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outputBufIndex >= 0 && info.size > 0 && info.presentationTimeUs >= 0) {
                if (numNonMergedSampleLengths < nonMergedSampleLengths.length) {
                    nonMergedSampleLengths[numNonMergedSampleLengths] = info.size;
                    numNonMergedSampleLengths++;
                }
                if (maxEncodedSize < info.size) {
                    maxEncodedSize = info.size;
                    bytes = new byte[maxEncodedSize];
                }
                outputBuffers[outputBufIndex].get(bytes, 0, info.size);
                outputBuffers[outputBufIndex].clear();
                codec.releaseOutputBuffer(outputBufIndex, false);  // return the ByteBuffer to the system

                if (buffer.remaining() < info.size) {  // reallocate, because ByteBuffer.put method does not do it for us
                    encodedSize = (int) (size * 1.2);  // 20%
                    ByteBuffer newEncoded = ByteBuffer.allocate(encodedSize);
                    int position = buffer.position();
                    buffer.rewind();
                    newEncoded.put(buffer);
                    newEncoded.position(position);  // should be at the end.
                    buffer = newEncoded;//new allocate
                    size = encodedSize;//new size
                }
                buffer.put(bytes, 0, info.size);//写入文件
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                int encodedFrameSize = buffer.position();
                buffer.rewind();

                codec.stop();
                codec.release();

                byte[] encodedBytes = new byte[4096];
                try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                    outputStream.write(MP4Header.getMP4Header(mSampleRate, numberOfChannels,
                            nonMergedSampleLengths, bitrate));
                    int length = encodedFrameSize;
                    while (length - buffer.position() > encodedBytes.length) {//4096
                        buffer.get(encodedBytes);
                        outputStream.write(encodedBytes);
                    }
                    int remaining = length - buffer.position();
                    if (remaining > 0) {//remains
                        buffer.get(encodedBytes, 0, remaining);
                        outputStream.write(encodedBytes, 0, remaining);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to create the .m4a file.");
                    throw e;
                }
                return 3;
            }
        } while (true);
    }
}
