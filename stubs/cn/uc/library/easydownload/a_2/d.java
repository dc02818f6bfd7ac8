// Stand-in for the private download library (easydownload): the hook object a download service supplies
// (its members are not visible in the callers).
package cn.uc.library.easydownload.a_2;

public interface d {
}
