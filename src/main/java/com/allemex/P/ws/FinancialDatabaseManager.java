/*
 * Persists string data as files named type_key.dat, either in the user-data directory or in the
 * financial-data directory. Saves are queued and written later by a single background thread,
 * while loads read the file at once on the caller's thread. A shared map holds one lock per file
 * path, so a load never overlaps a write to the same file. StartWorking must be called for queued
 * saves to reach disk; SaveData then wakes the thread through the workingThread monitor.
 */
package com.allemex.P.ws;

import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FinancialDatabaseManager {

    /**
     * One pending write: the content, the two parts of the file name, and whether it goes to the
     * user-data directory.
     */
    public class FinancialDatabaseWorker{
        public String Data;
        public String Type;
        public String Key;
        public boolean IsUser = false;
    }

    private static FinancialDatabaseManager financialDatabaseManager = new FinancialDatabaseManager();

    private boolean IsWorking;

    /**
     * Also serves as the monitor that SaveData notifies and WorkingThread waits on.
     */
    private Thread workingThread = null;
    /**
     * FIFO queue guarded by WorkingListLocker; an item is removed only after its file has been
     * written.
     */
    private ArrayList<FinancialDatabaseWorker> WorkingList = new ArrayList<>();
    private Lock WorkingListLocker = new ReentrantLock();

    private FileUtils fileUtils = new FileUtils();

    /**
     * Keyed by the full file path; entries are never removed, so each distinct file keeps one lock
     * for the life of the manager.
     */
    private Map<String, Lock> fileLockerMap = new HashMap<String, Lock>();
    private Lock fileLockerMapLocker = new ReentrantLock();

    public static synchronized FinancialDatabaseManager getInstance() {
        return financialDatabaseManager;
    }

    /**
     * Queues the write and returns without touching disk; if no thread is running yet, the item
     * waits in the queue until StartWorking.
     */
    public void SaveData(String data, String key, String type, boolean isUser){
        FinancialDatabaseWorker newdata = new FinancialDatabaseWorker();
        newdata.Data = data;
        newdata.Key = key;
        newdata.Type = type;
        newdata.IsUser = isUser;

        WorkingListLocker.lock();
        WorkingList.add(newdata);
        WorkingListLocker.unlock();

        // Notifying after the add lets the worker, which checks the queue size while holding the
        // same monitor, never miss this item.
        if (workingThread != null)
            synchronized(workingThread){
                workingThread.notify();
            }
    }

    /**
     * Defaults to the financial-data directory.
     */
    public void SaveData(String data, String key, String type){
        SaveData(data, key, type, false);
    }

    /**
     * Returns null when the file doesn't exist; reads synchronously from the user-data directory.
     */
    public String LoadUserData(String key, String type){
        String result = null;
        String ppath = FileUtils.getAppUserDataPath()
                + type + "_" + key + ".dat";
        // The lookup and creation happen under the map lock, so two callers for the same path
        // always get the same lock object.
        fileLockerMapLocker.lock();
        Lock fileLocker = fileLockerMap.get(ppath);
        if (fileLocker == null){
            fileLocker = new ReentrantLock();
            fileLockerMap.put(ppath, fileLocker);
        }
        fileLockerMapLocker.unlock();
        // The read takes the file's lock so it can't interleave with a DoWork write to the same
        // path.
        if (FileUtils.isFileExist(ppath)) {
            fileLocker.lock();
            result = FileUtils.readString(ppath);
            fileLocker.unlock();
        }
        return result;
    }

    /**
     * Same as LoadUserData but reads from the financial-data directory, the default target of
     * SaveData.
     */
    public String LoadData(String key, String type){
        String result = null;
        String ppath = FileUtils.getAppFinancialDataPath()
                + type + "_" + key + ".dat";
        fileLockerMapLocker.lock();
        Lock fileLocker = fileLockerMap.get(ppath);
        if (fileLocker == null){
            fileLocker = new ReentrantLock();
            fileLockerMap.put(ppath, fileLocker);
        }
        fileLockerMapLocker.unlock();
        if (FileUtils.isFileExist(ppath)) {
            fileLocker.lock();
            result = FileUtils.readString(ppath);
            fileLocker.unlock();
        }
        return result;
    }

    /**
     * Does nothing while already working; otherwise any earlier thread is interrupted and replaced
     * by a fresh one.
     */
    public void StartWorking(){
        if (!IsWorking) {
            IsWorking = true;
            if (workingThread != null) {
                try {
                    workingThread.interrupt();
                    workingThread = null;
                } catch (Exception e) {
                    workingThread = null;
                }
            }
            workingThread = new WorkingThread();
            workingThread.start();
        }
    }

    /**
     * Queued items are kept; they are written after the next StartWorking. A null thread's
     * exception is swallowed.
     */
    public void StopWorking(){
        IsWorking = false;
        try {
            workingThread.interrupt();
        } catch (Exception e){}
        workingThread = null;
    }

    /**
     * Writes one queued item per pass and waits only when the queue is empty, so a burst of saves
     * is drained without waiting.
     */
    private class WorkingThread extends Thread{
        @Override
        public void run() {
            while(IsWorking){
                FinancialDatabaseManager.getInstance().CheckAndDoWork();
                try {
                    synchronized (this) {
                        WorkingListLocker.lock();
                        boolean stop = (WorkingList.size() == 0);
                        WorkingListLocker.unlock();
                        if (stop)
                            wait();
                    }
                } catch (Exception e){
                    FoundationalTools.markException(e);
                }
            }
        }
    }

    /**
     * Writes one item to its file under that file's lock, choosing the directory by IsUser exactly
     * as the load methods build their paths.
     */
    private void DoWork(FinancialDatabaseWorker data){
        String path = FileUtils.getAppFinancialDataPath();
        if (data.IsUser)
            path = FileUtils.getAppUserDataPath();
        String ppath = path
                + data.Type + "_" + data.Key + ".dat";
        fileLockerMapLocker.lock();
        Lock fileLocker = fileLockerMap.get(ppath);
        if (fileLocker == null){
            fileLocker = new ReentrantLock();
            fileLockerMap.put(ppath, fileLocker);
        }
        fileLockerMapLocker.unlock();
        fileLocker.lock();
        FileUtils.writeToFile(ppath,data.Data);
        fileLocker.unlock();
    }

    /**
     * Peeks the head item, writes it with the queue unlocked so SaveData isn't blocked during file
     * IO, then removes that same object.
     */
    public void CheckAndDoWork(){
        FinancialDatabaseWorker worker = null;
        WorkingListLocker.lock();
        if (WorkingList.size() > 0) {
            worker = WorkingList.get(0);
        }
        WorkingListLocker.unlock();
        if (worker != null) {
            DoWork(worker);
            WorkingListLocker.lock();
            WorkingList.remove(worker);
            WorkingListLocker.unlock();
        }
    }
}
