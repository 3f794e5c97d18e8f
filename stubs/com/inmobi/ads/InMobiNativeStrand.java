// Stand-in for the InMobi ads SDK: a native strand ad. The app only names the type (AdItem).
package com.inmobi.ads;

public class InMobiNativeStrand {
}
