/*
 * Plain mutable holder of an on/off switch and two strings, defaulting to off and empty.
 */
package garrerio.mernakeqrcode.mernakefloat.util;

public class ScanConfig {

    public boolean enabled = false;
    public String label = "";
    public String message = "";

}
