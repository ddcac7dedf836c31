/*
 * A thin view over the loaded properties; getString returns null for any key the file lacks.
 */
package com.raldeto.sdk;

import java.util.Properties;

/** Settings from assets/developer_config.properties. */
public class SDKParams {
    private Properties props;

    public SDKParams(Properties props) {
        this.props = props;
    }

    public String getString(String key) {
        return props.getProperty(key);
    }
}
