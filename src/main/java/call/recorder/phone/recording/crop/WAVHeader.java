package call.recorder.phone.recording.crop;

/**
 * The 44-byte RIFF header of a 16-bit PCM WAV file that SoundFile.WriteWAVFile writes before the
 * samples.
 */
public class WAVHeader {

    public static byte[] getWAVHeader(int sampleRate, int numChannels, int numSamples) {
        int dataSize = numSamples * numChannels * 2;  // 16-bit samples
        byte[] header = new byte[44];
        putText(header, 0, "RIFF");
        putInt(header, 4, 36 + dataSize);
        putText(header, 8, "WAVE");
        putText(header, 12, "fmt ");
        putInt(header, 16, 16);                          // size of the fmt chunk
        putShort(header, 20, 1);                         // PCM
        putShort(header, 22, numChannels);
        putInt(header, 24, sampleRate);
        putInt(header, 28, sampleRate * numChannels * 2); // byte rate
        putShort(header, 32, numChannels * 2);           // block align
        putShort(header, 34, 16);                        // bits per sample
        putText(header, 36, "data");
        putInt(header, 40, dataSize);
        return header;
    }

    private static void putText(byte[] b, int at, String text) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) text.charAt(i);
        }
    }

    // WAV numbers are little-endian.
    private static void putInt(byte[] b, int at, int value) {
        putShort(b, at, value);
        putShort(b, at + 2, value >>> 16);
    }

    private static void putShort(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >>> 8);
    }
}
