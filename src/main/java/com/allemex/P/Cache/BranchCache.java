/*
 * Fetches bank branches from the Branchs table on demand, by bank and city code or by branch code,
 * and filters them by keyword. getBranchByBankCode also records each branch it reads into bankMap
 * under bankLocker, while GetById queries the database directly and never touches the map. The
 * code "other", codes containing DSF000 or HW0000, and negative integers resolve to an "other"
 * branch built in memory. Other codes that parseInt rejects give null.
 */
package com.allemex.P.Cache;

import android.database.DatabaseUtils;

import com.allemex.P.Model.MBranch;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.ws.DataBaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class BranchCache {
    private static BranchCache branchCache = new BranchCache();
    private Map<String, MBranch> bankMap = new HashMap<String, MBranch>();
    private Lock bankLocker = new ReentrantLock();

    public static synchronized BranchCache getInstance() {
        return branchCache;

    }

    /**
     * 取其他(不在网点工作)-网点
     */
    public static MBranch GetOtherBranch(String branchCode) {
        // The branchCode argument is not used; every call returns a new MBranch with code "other".
        MBranch otherBranch = new MBranch();
        otherBranch.BankName = "其他(不在网点工作)";
        otherBranch.BranchCode = "other";
        otherBranch.PinYin = "QT";

        return otherBranch;
    }

    public ArrayList<MBranch> getBranchByBankCode(String bankCode, String cityCode) {
        ArrayList<MBranch> arrayAll = new ArrayList<MBranch>();

        try {
            bankLocker.lock();
            // Both codes are wrapped in % and escaped, so they match anywhere inside regionCode
            // and ownBankCode: cityCode "11" matches both "110100" and "3211". A null code becomes
            // the text %null% through string concatenation.
            List<JSONObject> array = DataBaseService.getInstance().FindAll("Branchs", " regionCode like " + DatabaseUtils.sqlEscapeString("%" + cityCode + "%") + " and ownBankCode like " + DatabaseUtils.sqlEscapeString("%" + bankCode + "%") + " ");
            for (JSONObject json : array) {
                MBranch bank = new MBranch(json);
                arrayAll.add(bank);
                // The first branch read for a code stays in bankMap and later reads don't replace
                // it, though arrayAll still receives every row.
                if (!bankMap.containsKey(bank.BranchCode)) {
                    bankMap.put(bank.BranchCode, bank);
                }
            }
            bankLocker.unlock();
        } catch (Exception e) {
            bankLocker.unlock();
        }

        return arrayAll;
    }


    public MBranch GetById(String branchCode) {
        try {
            MBranch branch = null;
            // Null or empty codes return null.
            if (branchCode != null && !branchCode.isEmpty()) {
                if (!"other".equals(branchCode)//排除其他等特殊网点
                        && !branchCode.contains("DSF000") && !branchCode.contains("HW0000")
                        && Integer.parseInt(branchCode) >= 0) {
                    JSONObject json = DataBaseService.getInstance().FindById("Branchs", " branchCode=" + DatabaseUtils.sqlEscapeString(branchCode));
                    if (json != null) {
                        branch = new MBranch(json);
                    }
                    if (branch == null) {
                        branch = BranchCache.GetOtherBranch(branchCode);
                    }
                } else {
                    // 特殊网点，不查询数据库
                    branch = BranchCache.GetOtherBranch(branchCode);
                }
            }
            return branch;
        } catch (Exception e) {
            FoundationalTools.markException(e);
        }
        return null;
    }

    public ArrayList<MBranch> GetByIds(ArrayList<String> list) {
        ArrayList<MBranch> banks = new ArrayList<MBranch>();
        try {
            bankLocker.lock();
            // The lock is held across one database query per code. A null list throws here and is
            // caught, yielding an empty list. Codes for which GetById returns null are dropped.
            for (String code : list) {
                MBranch bank = GetById(code);
                if (bank != null) {
                    banks.add(bank);
                }
            }
            bankLocker.unlock();
        } catch (Exception e) {
            bankLocker.unlock();
        }
        return banks;
    }

    public ArrayList<MBranch> SearchBranchFromKey(String key, String bankCode, String cityCode) {
        ArrayList<MBranch> array = new ArrayList<MBranch>();
        // The database query runs first, under its own lock and unlock, and its fresh rows are
        // then filtered by case-sensitive substring of BankName or PinYin.
        ArrayList<MBranch> branchByBankCode = getBranchByBankCode(bankCode, cityCode);
        try {
            ArrayList<MBranch> banks = branchByBankCode;

            bankLocker.lock();
            for (MBranch bank : banks) {
                if (bank.BankName.contains(key) || bank.PinYin.contains(key)) {
                    array.add(bank);
                }
            }
            bankLocker.unlock();
        } catch (Exception e) {
            bankLocker.unlock();
        }
        return array;
    }

}
