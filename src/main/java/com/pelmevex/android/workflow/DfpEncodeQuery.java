package com.pelmevex.android.workflow;

import com.pelmevex.android.adsourceproviders.EncodedKeyValues;

/**
 * DoubleClick key-values, rendered as "key=value;key=value". Characters that DoubleClick does not
 * accept in targeting values become "_".
 */
public class DfpEncodeQuery extends EncodedKeyValues {

    public DfpEncodeQuery() {
        // "=" and ";" are among the mapped characters, so a value cannot break the
        // key=value;key=value layout.
        super(";", ";", "=", new CharacterMapper("\"'=!+#*~;^()<>[],&", "_"));
    }
}
