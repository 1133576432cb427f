/*
 * Watches accessibility events from the in-call, system UI and phone packages while the recorder
 * reports an active recording, reads the caller's number or name off the screen, and hands it to
 * RecorderManager.setAccessibilityNumber. onAccessibilityEvent filters the events and calls
 * tryGetCallInfo. That method queries a fixed list of view ids in priority order and falls back to
 * a depth-first text scan in getCallInfo. Each node list and the window root are recycled once
 * their text has been copied out. The RecorderManager singleton is the only state shared with the
 * rest of the app.
 */
package call.recorder.phone.recording.acr;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import call.recorder.phone.recording.acr.recorder.RecorderManager;
import call.recorder.phone.recording.utility.PhoneNumberUtils;

import java.util.List;

public class CallAccessibilityService extends AccessibilityService {

    private static String TAG = "AccessibilityService";
    /**
     * Defaults to false, so every Log.d in this class, each of which is guarded by it, is skipped
     * unless it is set.
     */
    private static boolean DBG;

    @Override
    public void onInterrupt() {
        if (DBG) Log.d(TAG, "CallAccessibilityService    onInterrupt()...");
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        if (DBG) Log.d(TAG, "CallAccessibilityService    onServiceConnected()...");
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events with no source package are dropped first, so the package comparison below never
        // sees null or empty text.
        if (event == null) return;
        CharSequence packageName = event.getPackageName();
        if (TextUtils.isEmpty(packageName)) return;
        // Recording state is checked on every event, so the window tree is only walked while a
        // recording is running.
        boolean isRecording = RecorderManager.getInstance(getApplicationContext()).isRecording();
        // Only these three packages trigger a lookup; events from any other app are ignored even
        // during a recording.
        if (isRecording &&
                (TextUtils.equals(packageName, "com.android.incallui")
                        ||TextUtils.equals(packageName, "com.android.systemui")
                        ||TextUtils.equals(packageName, "com.android.phone"))) {
            tryGetCallInfo();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Fills numberStr from the first view id that yields text, in this order: phoneNumber, name,
     * caller_name, contact_name, firstline, secondline, phone name. Only the phoneNumber id must
     * pass isPhoneNumber; the others accept any non-empty text, which may be a contact name. For
     * example, if phoneNumber shows text that fails isPhoneNumber and name shows a saved contact
     * name, that name is stored. A value from the id lists is stored unchecked; a value from the
     * tree scan is stored only if it looks like a phone number.
     */
    private void tryGetCallInfo() {
        try {
            String numberStr = "";
            AccessibilityNodeInfo rootAccessibilityNodeInfo = getRootInActiveWindow();
            // There is no active window to read, so the method returns before any query or
            // recycling.
            if (rootAccessibilityNodeInfo == null) return;
            // findAccessibilityNodeInfosByViewId needs API 18, so older devices skip all id
            // lookups and go straight to the tree scan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // 拨号界面获取联系人号码
                List<AccessibilityNodeInfo> numberList = rootAccessibilityNodeInfo.findAccessibilityNodeInfosByViewId("com.android.incallui:id/phoneNumber");
                if (numberList != null && DBG) Log.d(TAG, "numberList.size() = " + numberList.size());
                if (numberList != null && numberList.size() > 0) {
                    for (AccessibilityNodeInfo item : numberList) {
                        if (item == null) continue;
                        CharSequence tempText = item.getText();
                        // Text that fails the phone-number check is skipped so a later phoneNumber
                        // node, or the name fallbacks below, can supply the value.
                        if(TextUtils.isEmpty(tempText) || !PhoneNumberUtils.isPhoneNumber(tempText.toString())) continue;
                        numberStr = tempText.toString();
                        break;
                    }
                }
                // The nodes can be recycled right after the loop because the text has already been
                // copied into a String.
                recycleNodes(numberList);
                // The name field is tried only when no valid number was found above.
                if(TextUtils.isEmpty(numberStr)) {
                    List<AccessibilityNodeInfo> numberOrNameList = rootAccessibilityNodeInfo.findAccessibilityNodeInfosByViewId("com.android.incallui:id/name");
                    if (numberOrNameList != null && DBG)
                        Log.d(TAG, "numberOrNameList.size() = " + numberOrNameList.size());
                    if (numberOrNameList != null && numberOrNameList.size() > 0) {
                        for (AccessibilityNodeInfo item : numberOrNameList) {
                            if (item == null) continue;
                            CharSequence tempNumberOrName = item.getText();
                            if (!TextUtils.isEmpty(tempNumberOrName)) {
                                numberStr = tempNumberOrName.toString();
                                break;
                            }
                        }
                    }
                    recycleNodes(numberOrNameList);
                }

                //来电界面
                if(TextUtils.isEmpty(numberStr)) {
                    List<AccessibilityNodeInfo> incomingList = rootAccessibilityNodeInfo.findAccessibilityNodeInfosByViewId("com.android.systemui:id/caller_name");
                    if (incomingList != null && DBG) Log.d(TAG, "incomingList.size() = " + incomingList.size());
                    if (incomingList != null && incomingList.size() > 0) {
                        for (AccessibilityNodeInfo item : incomingList) {
                            if (item == null) continue;
                            CharSequence tempNumberOrName = item.getText();
                            if (!TextUtils.isEmpty(tempNumberOrName)) {
                                numberStr = tempNumberOrName.toString();
                                break;
                            }
                        }
                    }
                    recycleNodes(incomingList);
                }

                //Pixel
                if(TextUtils.isEmpty(numberStr)) {
                    List<AccessibilityNodeInfo> pixelList = rootAccessibilityNodeInfo.findAccessibilityNodeInfosByViewId("com.google.android.dialer:id/contactgrid_contact_name");
                    if (pixelList != null && DBG) Log.d(TAG, "pixelList.size() = " + pixelList.size());
                    if (pixelList != null && pixelList.size() > 0) {
                        for (AccessibilityNodeInfo item : pixelList) {
                            if (item == null) continue;
                            CharSequence tempNumberOrName = item.getText();
                            if (!TextUtils.isEmpty(tempNumberOrName)) {
                                numberStr = tempNumberOrName.toString();
                                break;
                            }
                        }
                    }
                    recycleNodes(pixelList);
                }

                //firstLine (these three keep a value found by an earlier id)
                List<AccessibilityNodeInfo> firstLineList = rootAccessibilityNodeInfo.findAccessibilityNodeInfosByViewId("com.android.incallui:id/firstline");
                if (firstLineList != null && DBG) Log.d(TAG, "firstLineList.size() = " + firstLineList.size());
                if (firstLineList != null && firstLineList.size() > 0) {
                    for (AccessibilityNodeInfo item : firstLineList) {
                        if (item == null) continue;
                        CharSequence tempNumberOrName = item.getText();
                        // The extra emptiness test means these three lists are always queried and
                        // recycled, but they only fill numberStr when every earlier id gave
                        // nothing.
                        if (!TextUtils.isEmpty(tempNumberOrName) && TextUtils.isEmpty(numberStr)) {
                            numberStr = tempNumberOrName.toString();
                            break;
                        }
                    }
                }
                recycleNodes(firstLineList);

                List<AccessibilityNodeInfo> secondLineList = rootAccessibilityNodeInfo.findAccessibilityNodeInfosByViewId("com.android.incallui:id/secondline");
                if (secondLineList != null && DBG) Log.d(TAG, "secondLineList.size() = " + secondLineList.size());
                if (secondLineList != null && secondLineList.size() > 0) {
                    for (AccessibilityNodeInfo item : secondLineList) {
                        if (item == null) continue;
                        CharSequence tempNumberOrName = item.getText();
                        if (!TextUtils.isEmpty(tempNumberOrName) && TextUtils.isEmpty(numberStr)) {
                            numberStr = tempNumberOrName.toString();
                            break;
                        }
                    }
                }
                recycleNodes(secondLineList);

                List<AccessibilityNodeInfo> sam4List = rootAccessibilityNodeInfo.findAccessibilityNodeInfosByViewId("com.android.phone:id/name");
                if (sam4List != null && DBG) Log.d(TAG, "sam4List.size() = " + sam4List.size());
                if (sam4List != null && sam4List.size() > 0) {
                    for (AccessibilityNodeInfo item : sam4List) {
                        if (item == null) continue;
                        CharSequence tempNumberOrName = item.getText();
                        if (!TextUtils.isEmpty(tempNumberOrName) && TextUtils.isEmpty(numberStr)) {
                            numberStr = tempNumberOrName.toString();
                            break;
                        }
                    }
                }
                recycleNodes(sam4List);
            }

            // With no id match, the whole window tree is scanned, and the result is accepted only
            // if it looks like a phone number.
            if (TextUtils.isEmpty(numberStr)) {
                String getCallInfo = getCallInfo(rootAccessibilityNodeInfo);
                if (DBG) Log.d(TAG, "tryGetCallInfo  getCallInfo = " + getCallInfo);
                if(PhoneNumberUtils.isPhoneNumber(getCallInfo)) {
                    RecorderManager.getInstance(getApplicationContext()).setAccessibilityNumber(getCallInfo);
                }
            } else {
                if (DBG) Log.d(TAG, "tryGetCallInfo  numberStr = " + numberStr);
                // This value skipped the phone-number check unless it came from the phoneNumber
                // id, so RecorderManager may receive a contact name here.
                RecorderManager.getInstance(getApplicationContext()).setAccessibilityNumber(numberStr);
            }
            if (rootAccessibilityNodeInfo != null) {
                rootAccessibilityNodeInfo.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first search that returns the first leaf text passing isPhoneNumber. If none does, it
     * returns the text of the last non-empty leaf that is a direct child of root, or root's own
     * text when root is a leaf, and "" otherwise. Texts found deeper down are returned only when
     * they pass the check. For example, direct leaf children "Calling" and "" plus a subtree with
     * no number give "Calling". Each child is recycled here; root is left to the caller.
     */
    private String getCallInfo(AccessibilityNodeInfo root) {
        if (root == null) return "";
        String callInfo = "";
        if(root.getChildCount() == 0) {
            CharSequence numberCharSequence = root.getText();
            if (!TextUtils.isEmpty(numberCharSequence)) callInfo = numberCharSequence.toString();
        } else {
            for (int i = 0; i < root.getChildCount(); i++) {
                AccessibilityNodeInfo child = root.getChild(i);
                if (child != null) {
                    if (child.getChildCount() == 0) {
                        CharSequence numberCharSequence = child.getText();
                        if (!TextUtils.isEmpty(numberCharSequence)) callInfo = numberCharSequence.toString();
                        child.recycle();
                        // Returning at once stops the scan at the first match, so later siblings
                        // are never fetched.
                        if(PhoneNumberUtils.isPhoneNumber(callInfo)) return callInfo;
                    } else {
                        String childInfo = getCallInfo(child);
                        child.recycle();
                        if (PhoneNumberUtils.isPhoneNumber(childInfo)) return childInfo;
                    }
                }
            }
        }
        return callInfo;
    }

    /**
     * Accepts a null list and skips null entries, so callers can pass query results straight in
     * without checks.
     */
    private static void recycleNodes(List<AccessibilityNodeInfo> nodes) {
        if (nodes == null) return;
        for (AccessibilityNodeInfo node : nodes) {
            if (node != null) node.recycle();
        }
    }
}
