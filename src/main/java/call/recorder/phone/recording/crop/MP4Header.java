package call.recorder.phone.recording.crop;

import java.io.ByteArrayOutputStream;

/**
 * The MP4 (.m4a) boxes that come before the raw AAC frames SoundFile writes: ftyp, moov with one
 * audio track whose sample tables list the frames, and the mdat box header. Every frame holds 1024
 * samples per channel; the frames follow the header in one chunk.
 */
public class MP4Header {

    // Sampling frequency index of the AudioSpecificConfig (ISO 14496-3).
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    public static byte[] getMP4Header(int sampleRate, int numChannels, int[] frameSizes, int bitrate) {
        // The encoder's length table may end in unused zero entries; they are not frames.
        int numFrames = frameSizes.length;
        while (numFrames > 0 && frameSizes[numFrames - 1] <= 0) {
            numFrames--;
        }
        int dataSize = 0;
        int maxFrameSize = 0;
        for (int i = 0; i < numFrames; i++) {
            dataSize += frameSizes[i];
            maxFrameSize = Math.max(maxFrameSize, frameSizes[i]);
        }
        byte[] ftyp = box("ftyp", text("M4A "), int32(0), text("M4A "), text("mp42"), text("isom"));
        // stco holds the file offset of the first frame, which depends on the moov size itself.
        byte[] moov = moov(sampleRate, numChannels, frameSizes, numFrames, bitrate, maxFrameSize, 0);
        int dataOffset = ftyp.length + moov.length + 8;
        moov = moov(sampleRate, numChannels, frameSizes, numFrames, bitrate, maxFrameSize, dataOffset);
        return concat(ftyp, moov, int32(8 + dataSize), text("mdat"));
    }

    private static byte[] moov(int sampleRate, int numChannels, int[] frameSizes, int numFrames,
                               int bitrate, int maxFrameSize, int dataOffset) {
        int duration = numFrames * 1024;  // in samples, the media time scale is the sample rate
        byte[] mvhd = fullBox("mvhd", int32(0), int32(0), int32(sampleRate), int32(duration),
                int32(0x00010000), int16(0x0100), new byte[10], matrix(), new byte[24], int32(2));
        byte[] tkhd = fullBox("tkhd", 0x07, int32(0), int32(0), int32(1), int32(0), int32(duration),
                new byte[8], int16(0), int16(0), int16(0x0100), int16(0), matrix(), int32(0), int32(0));
        byte[] mdhd = fullBox("mdhd", int32(0), int32(0), int32(sampleRate), int32(duration),
                int16(0x55C4), int16(0));  // language "und"
        byte[] hdlr = fullBox("hdlr", int32(0), text("soun"), new byte[12], "SoundHandler\0".getBytes());
        byte[] smhd = fullBox("smhd", int32(0));
        byte[] dinf = box("dinf", fullBox("dref", int32(1), fullBox("url ", 1)));
        byte[] stbl = box("stbl",
                fullBox("stsd", int32(1), mp4a(sampleRate, numChannels, bitrate, maxFrameSize)),
                fullBox("stts", int32(1), int32(numFrames), int32(1024)),
                fullBox("stsc", int32(1), int32(1), int32(numFrames), int32(1)),
                stsz(frameSizes, numFrames),
                fullBox("stco", int32(1), int32(dataOffset)));
        byte[] minf = box("minf", smhd, dinf, stbl);
        return box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
    }

    private static byte[] mp4a(int sampleRate, int numChannels, int bitrate, int maxFrameSize) {
        int rateIndex = 4;  // 44100
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                rateIndex = i;
            }
        }
        // AAC LC (object type 2), 5 + 4 + 4 bits padded to two bytes.
        int config = (2 << 11) | (rateIndex << 7) | (numChannels << 3);
        byte[] decoderSpecificInfo = descriptor(0x05, int16(config));
        byte[] decoderConfig = descriptor(0x04, new byte[]{0x40, 0x15}, int24(maxFrameSize),
                int32(bitrate), int32(bitrate), decoderSpecificInfo);
        byte[] esDescriptor = descriptor(0x03, int16(0), new byte[]{0}, decoderConfig,
                descriptor(0x06, new byte[]{0x02}));
        return box("mp4a", new byte[6], int16(1), new byte[8], int16(numChannels), int16(16),
                int16(0), int16(0), int32(sampleRate << 16), fullBox("esds", esDescriptor));
    }

    private static byte[] stsz(int[] frameSizes, int numFrames) {
        byte[] sizes = new byte[numFrames * 4];
        for (int i = 0; i < numFrames; i++) {
            System.arraycopy(int32(frameSizes[i]), 0, sizes, i * 4, 4);
        }
        return fullBox("stsz", int32(0), int32(numFrames), sizes);
    }

    private static byte[] descriptor(int tag, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(new byte[]{(byte) tag, (byte) body.length}, body);
    }

    private static byte[] matrix() {
        return concat(int32(0x00010000), int32(0), int32(0), int32(0), int32(0x00010000), int32(0),
                int32(0), int32(0), int32(0x40000000));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(int32(8 + body.length), text(type), body);
    }

    private static byte[] fullBox(String type, byte[]... parts) {
        return fullBox(type, 0, parts);
    }

    // A box that starts with a version byte (0) and 24 bits of flags.
    private static byte[] fullBox(String type, int flags, byte[]... parts) {
        return box(type, concat(int32(flags), concat(parts)));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] text(String s) {
        return s.getBytes();
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] int24(int v) {
        return new byte[]{(byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] int16(int v) {
        return new byte[]{(byte) (v >>> 8), (byte) v};
    }
}
