/*
 * Its single field holds the same id as R.xml.remote_config_defaults.
 */
package app.res;

import com.talmelio.basecal.R;

/**
 * XML resource ids.
 */
public final class XmlRes {
    public static final int remote_config_defaults = R.xml.remote_config_defaults;
}
