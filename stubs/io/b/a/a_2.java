// Stand-in for the unseen hook class that FusionDownloadService hands to the download library
// (cn.uc.library.easydownload.a_2.d); its members are not visible in the callers.
package io.b.a;

public class a_2 implements cn.uc.library.easydownload.a_2.d {
}
