/*
 * Decodes the two- or five-digit add-on that can follow a UPC/EAN barcode in one scanned row. The
 * method first finds the add-on's start guard. It then tries five digits, using the five-digit
 * helper's reused buffer and counters. If that attempt throws any ReaderException, it rereads from
 * the same guard end as two digits, using the two-digit helper's buffers. Each digit's pattern
 * parity is packed into a bit mask that must agree with the checksum rule for that length. On
 * success it returns a Result spanning from the guard's centre to the end of the last digit, with
 * any parsed metadata attached.
 */
package com.google.zxing.oned;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;

import java.util.Map;

final class UPCEANExtensionSupport {
    /**
     * Module widths of the guard that opens the add-on; the guard search runs outside the try, so
     * its NotFoundException leaves the method before either decoding attempt.
     */
    private static final int[] EXTENSION_START_PATTERN = {1, 1, 2};
    /**
     * Both helpers are held for the life of this object, and their StringBuilder and counter
     * arrays are reused across calls, which is why each attempt clears them first.
     */
    private final UPCEANExtension5Support fiveSupport = new UPCEANExtension5Support();
    private final UPCEANExtension2Support twoSupport = new UPCEANExtension2Support();

    /**
     * rowNumber is used only as the y coordinate of the two result points; rowOffset is where the
     * guard search begins. Throws NotFoundException when neither the five-digit nor the two-digit
     * reading passes its check.
     */
    final Result a(int rowNumber, BitArray row, int rowOffset) throws NotFoundException {

        int rowOffset2;

        // Element [0] is the guard's start and [1] its end; digit decoding begins at [1].
        int[] extensionStartRange = UPCEANReader.findGuardPattern(row, rowOffset, false, EXTENSION_START_PATTERN);
        try {
            UPCEANExtension5Support fiveSupport = this.fiveSupport;
            StringBuilder result = fiveSupport.decodeRowStringBuffer;
            // Clearing the reused buffer and counters stops a previous row's digits or widths from
            // leaking into this attempt.
            result.setLength(0);
            int[] counters = fiveSupport.decodeMiddleCounters;
            counters[0] = 0;
            counters[1] = 0;
            counters[2] = 0;
            counters[3] = 0;
            int end2 = row.getSize();
            rowOffset2 = extensionStartRange[1];
            int checkDigit2 = 0;
            // The loop also stops if the offset runs past the row, and the length check below then
            // rejects the short result.
            for (int x = 0; x < 5 && rowOffset2 < end2; x++) {
                // Indices of 10 and above are treated as the G-pattern form: %10 gives the digit
                // and >= 10 sets a parity bit, so 13 yields '3' plus a bit.
                int bestMatch2 = UPCEANReader.decodeDigit(row, counters, rowOffset2, UPCEANReader.L_AND_G_PATTERNS);
                result.append((char) ((bestMatch2 % 10) + 48));
                // Advances past the four element widths just measured for this digit.
                for (int counter2 : counters) {
                    rowOffset2 += counter2;
                }
                if (bestMatch2 >= 10) {
                    // The first digit lands in the highest bit, so G patterns on digits 0 and 2
                    // give 0b10100 = 20.
                    checkDigit2 |= 1 << (4 - x);
                }
                // Skips the separator between digits: the next dark bar, then the light space
                // after it, which starts the next digit. It is not done after the last digit, so
                // rowOffset2 stays at that digit's end for the result's end point.
                if (x != 4) {
                    rowOffset2 = row.getNextUnset(row.getNextSet(rowOffset2));
                }
            }
            if (result.length() != 5) {
                throw NotFoundException.getNotFoundInstance();
            }
            // The parity mask becomes an expected checksum. A mismatch with the checksum computed
            // from the digits throws, which lands in the catch and triggers the two-digit attempt.
            int checkDigit3 = UPCEANExtension5Support.determineCheckDigit(checkDigit2);
            if (UPCEANExtension5Support.extensionChecksum(result.toString()) != checkDigit3) {
                throw NotFoundException.getNotFoundInstance();
            }
            String extensionData = result.toString();
            Map<ResultMetadataType, Object> extensionResult = UPCEANExtension5Support.parseExtensionString(extensionData);
            // The start point's x is the midpoint of the guard; the end point's x is the offset
            // after the last digit.
            ResultPoint resultPoint = new ResultPoint((extensionStartRange[0] + extensionStartRange[1]) / 2.0f, (float) rowNumber);
            ResultPoint resultPoint2 = new ResultPoint((float) rowOffset2, (float) rowNumber);
            Result myResult = new Result(extensionData, null, new ResultPoint[]{resultPoint, resultPoint2}, BarcodeFormat.UPC_EAN_EXTENSION);
            if (extensionResult != null) {
                myResult.putAllMetadata(extensionResult);
            }
            return myResult;
        } catch (ReaderException e) {
            UPCEANExtension2Support twoSupport = this.twoSupport;
            StringBuilder result2 = twoSupport.decodeRowStringBuffer;
            result2.setLength(0);
            int[] counters2 = twoSupport.decodeMiddleCounters;
            counters2[0] = 0;
            counters2[1] = 0;
            counters2[2] = 0;
            counters2[3] = 0;
            int end = row.getSize();
            rowOffset2 = extensionStartRange[1];
            int checkDigit = 0;
            for (int x2 = 0; x2 < 2 && rowOffset2 < end; x2++) {
                int bestMatch = UPCEANReader.decodeDigit(row, counters2, rowOffset2, UPCEANReader.L_AND_G_PATTERNS);
                result2.append((char) ((bestMatch % 10) + 48));
                for (int counter : counters2) {
                    rowOffset2 += counter;
                }
                if (bestMatch >= 10) {
                    // Two digits give a two-bit mask, with the first digit as the high bit.
                    checkDigit |= 1 << (1 - x2);
                }
                if (x2 != 1) {
                    rowOffset2 = row.getNextUnset(row.getNextSet(rowOffset2));
                }
            }
            if (result2.length() != 2) {
                throw NotFoundException.getNotFoundInstance();
            } else if (Integer.parseInt(result2.toString()) % 4 != checkDigit) {
                throw NotFoundException.getNotFoundInstance();
            } else {

                String extensionData2 = result2.toString();
                Map<ResultMetadataType, Object> extensionResult2 = UPCEANExtension2Support.parseExtensionString(extensionData2);
                ResultPoint resultPoint3 = new ResultPoint((extensionStartRange[0] + extensionStartRange[1]) / 2.0f, (float) rowNumber);
                ResultPoint resultPoint4 = new ResultPoint((float) rowOffset2, (float) rowNumber);
                Result myResult2 = new Result(extensionData2, null, new ResultPoint[]{resultPoint3, resultPoint4}, BarcodeFormat.UPC_EAN_EXTENSION);
                if (extensionResult2 != null) {
                    myResult2.putAllMetadata(extensionResult2);
                }
                return myResult2;
            }
        }

    }
}
