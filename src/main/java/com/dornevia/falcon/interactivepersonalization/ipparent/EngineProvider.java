/*
 * Supplies a new GpToolboxIpEngine as the IpEngine implementation each time createIpEngine is
 * called.
 */
package com.dornevia.falcon.interactivepersonalization.ipparent;

import com.dornevia.android.gptoolbox.IpEngine;
import com.dornevia.android.gptoolbox.impl.GpToolboxIpEngine;

public class EngineProvider {
    
    public EngineProvider() {
        super();
    }
    
    public IpEngine createIpEngine() {
        return new GpToolboxIpEngine();
    }
}
