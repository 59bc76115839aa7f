/*
 * Routes ModuleBean messages from the BaseCommunication layer to multi-screen operations chosen by
 * an integer action code. A bean is handled only when its module id matches the single constant in
 * checkActionModule. getDataFromModule then picks an operation that returns a value, through
 * getData, and sendDataToModule runs an operation that returns nothing, through doAction. Each
 * action reads its parameters from the bean under the keys "arg0", "arg1" and so on, casts them to
 * the expected types and calls the method named for that action. Both entry points release the
 * bean in a finally block, so a caller gives up the bean when it makes the call and must not touch
 * it afterwards.
 */
package com.norlelor.multiscreen.dmr;

import android.content.Context;

import com.norlelor.video.lib.share.modulemanager.api.IMultiScreenApi;
import com.norlelor.video.module.icommunication.BaseCommunication;
import com.norlelor.video.module.icommunication.Callback;
import com.norlelor.video.module.icommunication.ModuleBean;
import com.norlelor.video.module.utils.LogUtils;

/**
 * Kept abstract: the operations that the action codes dispatch to are called here but not
 * implemented in this class, which only decodes and routes the beans.
 */
public abstract class BaseMultiScreenModule extends BaseCommunication<ModuleBean> implements IMultiScreenApi {
    /**
     * Log tag shared by both dispatch paths and their error logging.
     */
    protected static final String TAG = "MultiScreenModule";
    protected Context mContext;

    /**
     * Gate for both entry points: returns true only for a non-null bean whose module id equals the
     * constant below. Any other bean gets a null result or no action, but the caller's finally
     * block still releases it.
     */
    protected boolean checkActionModule(ModuleBean aModuleBean) {
        if (aModuleBean == null) return false;
        if (aModuleBean.getModule() == 859832320) {
            return true;
        }
        return false;
    }

    // Get data from the implement module and release ModuleBean
    @SuppressWarnings("unchecked")
    @Override
    public <V> V getDataFromModule(ModuleBean aBean) {
        try {
            // A bean for another module returns null here, which is the same result as an unknown
            // action or a caught exception, so a null result does not tell the caller which case
            // occurred.
            if (!checkActionModule(aBean)) return null;

            // The cast to V is unchecked and erased at runtime, so a mismatch between V and the
            // returned object shows up as a ClassCastException at the caller's assignment, not
            // inside this try block.
            return (V) getData(aBean);
        } catch (Exception e) {
            // Catches failures from getData, including a ClassCastException when a bean argument
            // has the wrong type, such as a non-String under "arg0" for action 114; the caller
            // then gets null instead of an exception.
            LogUtils.e(TAG, "getDataFromModule# error=", e);
            return null;
        } finally {
            // Runs on every path, including the early return and the catch, so each call releases
            // the bean exactly once; the caller must not read or reuse the bean afterwards.
            ModuleBean.release(aBean);
        }
    }

    /**
     * Maps each action code that returns a value to its operation; six codes are recognised, and
     * any other code falls out of the switch and yields null.
     */
    private Object getData(ModuleBean aModuleBean) {
        switch(aModuleBean.getAction()) {
            case 102: {
                LogUtils.d(TAG, "getData# action=", aModuleBean.getAction());
                return getMultiScreenHelper();
            }
            case 115: {
                LogUtils.d(TAG, "getData# action=", aModuleBean.getAction());
                return msUtils_getContext();
            }
            case 128: {
                LogUtils.d(TAG, "getData# action=", aModuleBean.getAction());
                return getClassOfIGalaMSExpand();
            }
            case 117: {
                LogUtils.d(TAG, "getData# action=", aModuleBean.getAction());
                return createPSCallback();
            }
            case 114: {
                // If getArg returns null for a key, the String cast passes it through unchanged,
                // so createPushVideo can receive null for any of its three arguments.
                String arg0 = (String) aModuleBean.getArg("arg0");
                String arg1 = (String) aModuleBean.getArg("arg1");
                String arg2 = (String) aModuleBean.getArg("arg2");
                LogUtils.d(TAG, "getData# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1, ", arg2=", arg2);
                return createPushVideo(arg0, arg1, arg2);
            }

            case 105: {
                // arg0 is passed on as a plain Object with no cast, so no type check happens at
                // this level.
                Object arg0 = aModuleBean.getArg("arg0");
                LogUtils.d(TAG, "getData# action=", aModuleBean.getAction(), ", arg0=", arg0);
                return multiScreenHelper_isStartDlnaServer(arg0);
            }

        }
        return null;
    }

    /**
     * 发送 ModuleBean 到实现模块，并在完成后销毁ModuleBean
     */
    @Override
    public <V> void sendDataToModule(ModuleBean aBean, Callback<V> aCallback) {
        try {
            // A bean for another module is skipped with no log line, but the finally block still
            // releases it.
            if (!checkActionModule(aBean)) return;
            // doAction reads every argument out of the bean before returning, so the operations
            // receive the extracted values, and the release in finally cannot pull the values out
            // from under them.
            doAction(aBean, aCallback);
        } catch (Exception e) {
            // Exceptions, such as a ClassCastException from an argument of the wrong type, are
            // logged and swallowed; the sender gets no error signal through this method.
            LogUtils.e(TAG, "sendDataToModule# error=", e);
        } finally {
            ModuleBean.release(aBean);
        }
    }

    /**
     * Maps each action code that returns nothing to its operation; an unrecognised code falls out
     * of the switch and does nothing. Most cases pass arg0 through as an uncast Object and cast
     * only the later arguments.
     */
    private <V> void doAction(ModuleBean aModuleBean, Callback<V> aCallback) {
        switch(aModuleBean.getAction()) {
            case 104: {
                Object arg0 = aModuleBean.getArg("arg0");
                // The Context cast throws a ClassCastException if arg1 holds any other type, which
                // stops the action before multiScreenHelper_init runs; a null passes through.
                Context arg1 = (Context) aModuleBean.getArg("arg1");
                String arg2 = (String) aModuleBean.getArg("arg2");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1, ", arg2=", arg2);
                multiScreenHelper_init(arg0, arg1, arg2);
                break;
            }
            case 107: {
                Object arg0 = aModuleBean.getArg("arg0");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0);
                multiScreenHelper_startAsync(arg0);
                break;
            }
            case 112: {
                Object arg0 = aModuleBean.getArg("arg0");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0);
                multiScreenHelper_stop(arg0);
                break;
            }
            case 103: {
                Object arg0 = aModuleBean.getArg("arg0");
                Object arg1 = aModuleBean.getArg("arg1");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1);
                multiScreenHelper_registerGalaMSCallback(arg0, arg1);
                break;
            }
            case 110: {
                Object arg0 = aModuleBean.getArg("arg0");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0);
                multiScreenHelper_unregisterGalaMSCallback(arg0);
                break;
            }


            case 111: {
                Object arg0 = aModuleBean.getArg("arg0");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0);
                multiScreenHelper_unregisterStandardMSCallback(arg0);
                break;
            }
            case 106: {
                Object arg0 = aModuleBean.getArg("arg0");
                Object arg1 = aModuleBean.getArg("arg1");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1);
                multiScreenHelper_setDlnaLogEnabled(arg0, arg1);
                break;
            }
            case 108: {
                Object arg0 = aModuleBean.getArg("arg0");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0);
                multiScreenHelper_onSeekFinish(arg0);
                break;
            }
            case 113: {
                Object arg0 = aModuleBean.getArg("arg0");
                Object arg1 = aModuleBean.getArg("arg1");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1);
                iGalaMSExpand_onPushVideoEvent(arg0, arg1);
                break;
            }
            case 116: {
                // The boxed type must match exactly: if the bean stored the key code as an
                // Integer, say 3, this cast throws a ClassCastException instead of narrowing to a
                // Short, and the action is dropped after being logged as an error.
                Short arg0 = (Short) aModuleBean.getArg("arg0");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0);
                mSKeyUtils_setHomeKeyCode(arg0);
                break;
            }
            case 118: {
                Object arg0 = aModuleBean.getArg("arg0");
                // Integer is used rather than int, so a null returned by getArg is passed on
                // instead of failing here on unboxing.
                Integer arg1 = (Integer) aModuleBean.getArg("arg1");
                String arg2 = (String) aModuleBean.getArg("arg2");
                String arg3 = (String) aModuleBean.getArg("arg3");
                String arg4 = (String) aModuleBean.getArg("arg4");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1, ", arg2=", arg2, ", arg3=", arg3, ", arg4=", arg4);
                PSCallback_setMediaPlay(arg0, arg1, arg2, arg3, arg4);
                break;
            }
            case 119: {
                Object arg0 = aModuleBean.getArg("arg0");
                Integer arg1 = (Integer) aModuleBean.getArg("arg1");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1);
                PSCallback_setMediaPause(arg0, arg1);
                break;
            }
            case 120: {
                Object arg0 = aModuleBean.getArg("arg0");
                String arg1 = (String) aModuleBean.getArg("arg1");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1);
                PSCallback_setMediaStop(arg0, arg1);
                break;
            }
            case 121: {
                Object arg0 = aModuleBean.getArg("arg0");
                String arg1 = (String) aModuleBean.getArg("arg1");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1);
                PSCallback_setMediaFinish(arg0, arg1);
                break;
            }
            case 122: {
                Object arg0 = aModuleBean.getArg("arg0");
                Integer arg1 = (Integer) aModuleBean.getArg("arg1");
                // A Boolean cast accepts only a boxed Boolean or null; a string such as "true"
                // throws and the action is dropped.
                Boolean arg2 = (Boolean) aModuleBean.getArg("arg2");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1, ", arg2=", arg2);
                PSCallback_changeDolby(arg0, arg1, arg2);
                break;
            }
            case 123: {
                Object arg0 = aModuleBean.getArg("arg0");
                Integer arg1 = (Integer) aModuleBean.getArg("arg1");
                Integer arg2 = (Integer) aModuleBean.getArg("arg2");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1, ", arg2=", arg2);
                PSCallback_changeDuration(arg0, arg1, arg2);
                break;
            }
            case 124: {
                Object arg0 = aModuleBean.getArg("arg0");
                Integer arg1 = (Integer) aModuleBean.getArg("arg1");
                // Must be stored as a Float; a Double such as 1.5 fails this cast even though the
                // value would fit.
                Float arg2 = (Float) aModuleBean.getArg("arg2");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1, ", arg2=", arg2);
                PSCallback_changeRate(arg0, arg1, arg2);
                break;
            }
            case 125: {
                Object arg0 = aModuleBean.getArg("arg0");
                Integer arg1 = (Integer) aModuleBean.getArg("arg1");
                Integer arg2 = (Integer) aModuleBean.getArg("arg2");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1, ", arg2=", arg2);
                PSCallback_changeRes(arg0, arg1, arg2);
                break;
            }
            case 126: {
                Object arg0 = aModuleBean.getArg("arg0");
                Integer arg1 = (Integer) aModuleBean.getArg("arg1");
                // The cast needs an int[] itself; an Integer[] or a List of Integers throws a
                // ClassCastException.
                int[] arg2 = (int[]) aModuleBean.getArg("arg2");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1, ", arg2=", arg2);
                PSCallback_changeResList(arg0, arg1, arg2);
                break;
            }
            case 127: {
                Object arg0 = aModuleBean.getArg("arg0");
                Integer arg1 = (Integer) aModuleBean.getArg("arg1");
                Boolean arg2 = (Boolean) aModuleBean.getArg("arg2");
                String arg3 = (String) aModuleBean.getArg("arg3");
                String arg4 = (String) aModuleBean.getArg("arg4");
                // Six arguments are read under keys arg0 through arg5, the most of any action;
                // each String cast passes null through but rejects any other type.
                String arg5 = (String) aModuleBean.getArg("arg5");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1, ", arg2=", arg2, ", arg3=", arg3, ", arg4=", arg4, ", arg5=", arg5);
                PSCallback_changePurchase(arg0, arg1, arg2, arg3, arg4, arg5);
                break;
            }
            case 109: {
                Object arg0 = aModuleBean.getArg("arg0");
                String arg1 = (String) aModuleBean.getArg("arg1");
                LogUtils.d(TAG, "doAction# action=", aModuleBean.getAction(), ", arg0=", arg0, ", arg1=", arg1);
                multiScreenHelper_changeName(arg0, arg1);
                break;
            }
        }
    }

    @Override
    public String getModuleName() {
        // Constant name, independent of any bean or state.
        return "MultiScreen";
    }


}
