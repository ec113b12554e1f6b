/*
 * Extends the JNA Kernel32 binding with SetSystemTime and loads kernel32 with Unicode options into
 * a shared INSTANCE.
 */
package platform.windows;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.win32.W32APIOptions;

import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

/**
 * The keep annotations preserve member names, since JNA binds each Java method to the native
 * function of the same name.
 */
@KeepClassMemberNames
@KeepClassMembers
public interface Kernel32Ext extends Kernel32 {

  Kernel32Ext INSTANCE = Native.loadLibrary("kernel32", Kernel32Ext.class, W32APIOptions.UNICODE_OPTIONS);

  public void SetSystemTime(WinBase.SYSTEMTIME time);

}
