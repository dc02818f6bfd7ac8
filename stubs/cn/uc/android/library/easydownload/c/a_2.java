// Stand-in for the private download library (easydownload): summary of all tasks.
package cn.uc.android.library.easydownload.c;

public class a_2 implements java.io.Serializable {
    /** running */
    public int a;
    /** waiting */
    public int b;
    /** finished */
    public int c;
    /** total */
    public int d;
}
