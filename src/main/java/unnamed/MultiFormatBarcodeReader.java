package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.CodaBarReader;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.oned.Code39Reader;
import com.google.zxing.oned.Code93Reader;
import com.google.zxing.oned.EAN13Reader;
import com.google.zxing.oned.EAN8Reader;
import com.google.zxing.oned.ITFReader;
import com.google.zxing.oned.OneDReader;
import com.google.zxing.oned.UPCAReader;
import com.google.zxing.oned.UPCEANReader;
import com.google.zxing.oned.UPCEReader;
import com.google.zxing.oned.rss.expanded.RSSExpandedReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class MultiFormatBarcodeReader extends OneDReader {

    public final OneDReader[] readers;

    public static final OneDReader[] emptyReaders = new OneDReader[0];
    public static final UPCEANReader[] emptyUpcEanReaders = new UPCEANReader[0];
    public final int mode;

    @SuppressWarnings("unchecked")
    public MultiFormatBarcodeReader(int mode, Map hints) {
        this.mode = mode;
        Collection<BarcodeFormat> possibleFormats =
                hints == null ? null : (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
        switch (mode) {
            case 1: {
                List<UPCEANReader> readers = new ArrayList<>();
                if (possibleFormats != null) {
                    // The EAN-13 reader also reads UPC-A, so the UPC-A variant is added only when
                    // EAN-13 is not requested.
                    if (possibleFormats.contains(BarcodeFormat.EAN_13)) {
                        readers.add(new EAN13Reader());
                    } else if (possibleFormats.contains(BarcodeFormat.UPC_A)) {
                        readers.add(new UPCAReader());
                    }
                    if (possibleFormats.contains(BarcodeFormat.EAN_8)) {
                        readers.add(new EAN8Reader());
                    }
                    if (possibleFormats.contains(BarcodeFormat.UPC_E)) {
                        readers.add(new UPCEReader());
                    }
                }
                // With no hints, or no UPC/EAN format requested, the default set is EAN-13, EAN-8
                // and UPC-E. UPC-A is covered by EAN-13.
                if (readers.isEmpty()) {
                    readers.add(new EAN13Reader());
                    readers.add(new EAN8Reader());
                    readers.add(new UPCEReader());
                }
                this.readers = readers.toArray(emptyUpcEanReaders);
                break;
            }
            default: {
                // Any non-null value for this hint turns the check digit on.
                boolean useCode39CheckDigit = hints != null &&
                        hints.get(DecodeHintType.ASSUME_CODE_39_CHECK_DIGIT) != null;

                List<OneDReader> readers = new ArrayList<>();
                if (possibleFormats != null) {
                    if (possibleFormats.contains(BarcodeFormat.EAN_13) ||
                            possibleFormats.contains(BarcodeFormat.UPC_A) ||
                            possibleFormats.contains(BarcodeFormat.EAN_8) ||
                            possibleFormats.contains(BarcodeFormat.UPC_E)) {
                        readers.add(new MultiFormatBarcodeReader(1, hints));
                    }
                    if (possibleFormats.contains(BarcodeFormat.CODE_39)) {
                        readers.add(new Code39Reader(useCode39CheckDigit));
                    }
                    if (possibleFormats.contains(BarcodeFormat.CODE_93)) {
                        readers.add(new Code93Reader());
                    }
                    if (possibleFormats.contains(BarcodeFormat.CODE_128)) {
                        readers.add(new Code128Reader());
                    }
                    if (possibleFormats.contains(BarcodeFormat.ITF)) {
                        readers.add(new ITFReader());
                    }
                    if (possibleFormats.contains(BarcodeFormat.CODABAR)) {
                        readers.add(new CodaBarReader());
                    }
                    if (possibleFormats.contains(BarcodeFormat.RSS_14)) {
                        readers.add(new Rss14Reader());
                    }
                    if (possibleFormats.contains(BarcodeFormat.RSS_EXPANDED)) {
                        readers.add(new RSSExpandedReader());
                    }
                }
                // The default list is tried in this order and ignores the Code 39 check-digit
                // hint.
                if (readers.isEmpty()) {
                    readers.add(new MultiFormatBarcodeReader(1, hints));
                    readers.add(new Code39Reader(false));
                    readers.add(new CodaBarReader());
                    readers.add(new Code93Reader());
                    readers.add(new Code128Reader());
                    readers.add(new ITFReader());
                    readers.add(new Rss14Reader());
                    readers.add(new RSSExpandedReader());
                }
                this.readers = readers.toArray(emptyReaders);
                break;
            }
        }
    }

    @Override
    public Result decodeRow(int rowNumber, BitArray row, Map hints)
            throws NotFoundException {
        // Readers are tried in order and the first success wins. A ReaderException from one reader
        // only moves on to the next.
        if (mode == 0) {
            for (OneDReader reader : readers) {
                try {
                    return reader.decodeRow(rowNumber, row, hints);
                } catch (ReaderException re) {
                    // continue
                }
            }
            throw NotFoundException.getNotFoundInstance();
        } else {
            // Each variant reader locates the start guard itself: zxing keeps findStartGuardPattern
            // package-private.
            // This cast holds because mode 1 always stores a UpcEanReader array.
            for (UPCEANReader reader : (UPCEANReader[]) readers) {
                Result result;
                try {
                    result = reader.decodeRow(rowNumber, row, hints);
                    // Special case: a 12-digit code encoded in UPC-A is identical to a "0"
                    // followed by those 12 digits encoded as EAN-13. Each will recognize such a code,
                    // UPC-A as a 12-digit string and EAN-13 as a 13-digit string starting with "0".
                    // Individually these are correct and their readers will both read such a code
                    // and correctly call it EAN-13, or UPC-A, respectively.
                    //
                    // In this case, if we've been looking for both types, we'd like to call it
                    // a UPC-A code. But for efficiency we only run the EAN-13 decoder to also read
                    // UPC-A. So we special case it here, and convert an EAN-13 result to a UPC-A
                    // result if we know that EAN-13 reader was used.
                    boolean ean13MayBeUPCA =
                            result.getBarcodeFormat() == BarcodeFormat.EAN_13 &&
                                    result.getText().charAt(0) == '0';
                    Collection<BarcodeFormat> possibleFormats =
                            hints == null ? null : (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
                    boolean canReturnUPCA = possibleFormats == null || possibleFormats.contains(BarcodeFormat.UPC_A);

                    if (ean13MayBeUPCA && canReturnUPCA) {
                        // Transfer the metdata across
                        Result resultUPCA = new Result(result.getText().substring(1),
                                result.getRawBytes(),
                                result.getResultPoints(),
                                BarcodeFormat.UPC_A);
                        resultUPCA.putAllMetadata(result.getResultMetadata());
                        result = resultUPCA;
                    }
                    return result;
                } catch (ReaderException re) {
                }
            }
            throw NotFoundException.getNotFoundInstance();
        }
    }

    @Override
    public void reset() {
        // Only mode 0 resets its child readers.
        if (mode == 0) {
            for (OneDReader reader : readers) {
                reader.reset();
            }
        }
        // Nothing is reset for the UPC/EAN readers.
    }

}
