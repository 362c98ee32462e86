/*
 * Tracks open activities in two process-wide stacks so they can be finished in bulk. The global
 * stack holds activities added with addGlobal and finished by removeGlobal, removeGlobalByClass or
 * removeGlobalAll. The task stack pairs currentStack with stackClassList, a list of class names
 * kept in the same push order. addTask appends to both, and every removal path pops or clears both
 * together, so a change to one must be mirrored in the other. startNewTask forgets the task
 * without finishing anything, while clearTask finishes each tracked activity.
 */
package com.allemex.P;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityStack {
    /**
     * Eagerly created singleton; the constructor is private, so this is the only instance.
     */
    public static ActivityStack instance = new ActivityStack();
    private Stack<Activity> currentStack;
    private Stack<Activity> globalStack;
    private List<String> stackClassList;

    private ActivityStack() {
        globalStack = new Stack<>();
        currentStack = new Stack<>();
        stackClassList = new ArrayList<>();
    }

    /**
     * 添加全局finish activity
     */
    public void addGlobal(Activity a) {
        if (a != null)
            globalStack.push(a);
    }

    /**
     * 移除全局finish activity
     *
     * @param a
     */
    public void removeGlobal(Activity a) {
        // Finishes the activity even when it was never in the global stack.
        if (a != null) {
            globalStack.remove(a);
            a.finish();

        }
    }

    /**
     * finish并移除全部全局activity
     */
    public void removeGlobalAll() {
        // Finishes from the bottom of the stack (oldest first), then empties it.
        for (int i = 0, size = globalStack.size(); i < size; i++) {
            if (globalStack.get(i) != null) {
                globalStack.get(i).finish();
            }
        }
        globalStack.clear();
    }

    /**
     * remove activity by Class
     */
    public void removeGlobalByClass(Class<?> clazz) {
        // iterate over a copy, removeGlobal modifies globalStack
        for (Activity activity : new ArrayList<>(globalStack)) {
            // Exact class match, so instances of subclasses of clazz are left alone.
            if (activity.getClass().equals(clazz)) {
                removeGlobal(activity);
            }
        }

    }

    /**
     * start new task
     */
    public void startNewTask() {
        currentStack.clear();
        stackClassList.clear();
    }

    /**
     * stack task activity, if you want to clear all activities, you must
     * invoke ActivityStack.clearTask();
     *
     * @param activity
     */
    public void addTask(Activity activity) {
        // The activity must be non-null, because its class name is read for the parallel list.
        currentStack.push(activity);
        stackClassList.add(activity.getClass().getName());
    }

    /**
     * finish all activity
     */
    public void clearTask() {
        Activity activity;
        while (!currentStack.isEmpty()) {
            activity = currentStack.pop();
            if (activity != null) {
                activity.finish();
            }
        }
        currentStack.clear();
        stackClassList.clear();
    }

    /**
     * finish task activities from the top down to the given activity's class
     *
     * @param activity
     */
    public void removeTask(Activity activity) {
        // Matching is by class name, not by instance. With [A, B, C] and C on top, removeTask on
        // any B finishes C and then the topmost B, leaving [A]. If no B is tracked, nothing is
        // finished.
        String targetClassName = activity.getClass().getName();
        if (stackClassList.contains(targetClassName)) {
            Activity currentActivity;
            while (!currentStack.isEmpty()) {
                currentActivity = currentStack.pop();
                // Drops the last name on each pop so stackClassList stays aligned with
                // currentStack.
                stackClassList.remove(stackClassList.size() - 1);
                currentActivity.finish();
                if (currentActivity.getClass().getName().equals(targetClassName)) {
                    break;
                }
            }
        }
    }
}
