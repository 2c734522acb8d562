package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ReaderUtils.
 */
class ReaderUtils {

    /**
     * From reader ref.
     *
     * @param readerRef the reader ref
     * @return the reader
     */
    public static ReaderManagerService.Reader fromReader(com.ralvavan.dp.reader.model.Reader readerRef) {
        // The id is copied as is, while orientation and type strings are turned into SDK integer
        // codes.
        ReaderManagerServiceImpl.ReaderNextgen reader = new ReaderManagerServiceImpl.ReaderNextgen();
        reader.setId(readerRef.getId());
        reader.setOrientation(getOrientation(readerRef.getOrientation()));
        reader.setType(getReaderType(readerRef.getType()));
        return reader;
    }

    /**
     * From reader refs.
     *
     * @param readerLocations the reader refs
     * @return the java.util. list< reader>
     */
    public static List<ReaderManagerService.Reader> fromReaders(List<com.ralvavan.dp.reader.model.Reader> readerLocations) {
        List<ReaderManagerService.Reader> readers = new ArrayList<>();

        for (com.ralvavan.dp.reader.model.Reader reader : readerLocations) {
            readers.add(fromReader(reader));
        }

        return readers;
    }

    /**
     * Gets the reader type.
     *
     * @param type the type
     * @return the reader type
     */
    public static int getReaderType(String type) {
        // Any type other than the three listed becomes 0, the same code as PDF.
        int readerType = 0;
        Constants.ReaderType readerTypeRef = Constants.ReaderType.getReaderType(type);

        if (readerTypeRef.equals(Constants.ReaderType.ReaderTypeReflowNextgen)) {
            readerType = 2;
        } else if (readerTypeRef.equals(Constants.ReaderType.ReaderTypePdf)) {
            readerType = 0;
        } else if (readerTypeRef.equals(Constants.ReaderType.ReaderTypeMag)) {
            readerType = 1;
        }

        return readerType;
    }

    /**
     * Gets the reader types.
     *
     * @param type the type
     * @return the reader types
     */
    public static List<Constants.ReaderType> getReaderTypes(int type) {
        // Inverse of getReaderType for codes 0 to 2; any other code gives an empty list.
        List<Constants.ReaderType> readerTypes = new ArrayList<>();

        if (type == 2) {
            readerTypes.add(Constants.ReaderType.ReaderTypeReflowNextgen);
        } else if (type == 0) {
            readerTypes.add(Constants.ReaderType.ReaderTypePdf);
        } else if (type == 1) {
            readerTypes.add(Constants.ReaderType.ReaderTypeMag);
        }

        return readerTypes;
    }

    /**
     * Gets the orientation.
     *
     * @param type the type
     * @return the orientation
     */
    private static int getOrientation(String type) {
        // Unknown orientation strings fall back to 3, the same as "HV"; a null string throws
        // NullPointerException in the switch.
        switch (type) {
            case "HV":
                return 3;

            case "H":
                return 2;

            case "V":
                return 1;

            default:
                return 3;
        }
    }
    
    /**
     * is the reflow in reflow mode. This option is possible only in ReaderTypeReflowNextgen.
     *
     * @param activity the activity
     * @return is in reflow
     */
    static boolean isInReflow(ReaderActivity activity) {
        // Throws NullPointerException when there is no current reader.
        return (ReaderUtils.getReaderType(activity.getCurrentReader().getType()) == 2);
    }

    /**
     * @param readerView The engine.
     * @return The identifier of the ReaderView.
     */
    @NonNull
    static String getEngineReaderID(ReaderView readerView) {
        return readerView.getReaderId();
    }
}
