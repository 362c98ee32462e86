/*
 * Keeps an in-memory map from organisation code to MOrg, filled from the Orgs table rows with
 * industry=1, and answers lookups, sorted listings and keyword searches against it. Every map
 * access goes through the single ReentrantLock bankLocker. GetByIds takes the lock and then calls
 * GetById, which takes it again, and the lock's reentrancy is what lets that nested call go ahead.
 * Nothing but InitData fills the map, so the reads find nothing until it has run.
 */
package com.allemex.P.Cache;

import com.allemex.P.Model.MOrg;
import com.allemex.P.ws.DataBaseService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class BankCache {
    private static BankCache bankCache = new BankCache();
    private Map<String, MOrg> bankMap = new HashMap<String, MOrg>();
    private Lock bankLocker = new ReentrantLock();

    public static synchronized BankCache getInstance() {
        return bankCache;
    }

    public void InitData() {
        try {
            bankLocker.lock();
            // Rows arrive ordered by index, but the HashMap drops that order, which is why
            // getHotDicFormLocal sorts again. The map is not cleared first, so a second call
            // overwrites entries with a matching orgCode and keeps the rest, and a repeated
            // orgCode within one result keeps the later row.
            List<JSONObject> array = DataBaseService.getInstance().FindAll("Orgs", " industry=1 order by `index` asc");
            for (JSONObject json : array) {
                MOrg bank = new MOrg(json);
                bankMap.put(bank.orgCode, bank);
            }
            bankLocker.unlock();
        } catch (Exception e) {
            bankLocker.unlock();
        }
    }

    /**
     * 获取可用机构信息列表
     */
    public ArrayList<MOrg> getHotDicFormLocal() {
        ArrayList<MOrg> list = null;
        try {
            bankLocker.lock();
            // Copies the values under the lock so the sort below works on its own list without
            // holding bankLocker.
            list = new ArrayList<MOrg>(bankMap.values());
            bankLocker.unlock();

            if (list != null && list.size() > 0) {
                Collections.sort(list, new Comparator<MOrg>() {

                    @Override
                    public int compare(MOrg lhs, MOrg rhs) {
                        int lhsIndex = lhs.index;
                        int rhsIndex = rhs.index;
                        // Sorts ascending by index: indexes 3, 1, 2 come out as 1, 2, 3. Equal
                        // indexes return 0, and because Collections.sort is stable they keep their
                        // copy order.
                        return lhsIndex == rhsIndex ? 0 : lhsIndex > rhsIndex ? 1 : -1;
                    }
                });
            }
        } catch (Exception e) {
            bankLocker.unlock();
        }
        return list;
    }

    public MOrg GetById(String bankCode) {
        MOrg bank = null;
        if (bankCode != null) {
            // The codes DSF000 and HW0000 never reach the map; each call builds a new MOrg with a
            // fixed name and pinyin. A null code returns null.
            if (bankCode.equals("DSF000")) {
                bank = new MOrg();
                bank.orgCode = "DSF000";
                bank.orgName = "非银行机构";
                bank.pinyin = "FYHJG";
            } else if (bankCode.equals("HW0000")) {
                bank = new MOrg();
                bank.orgCode = "HW0000";
                bank.orgName = "海外机构";
                bank.pinyin = "HWJG";
            } else {
                try {
                    bankLocker.lock();
                    bank = bankMap.get(bankCode);
                    bankLocker.unlock();
                } catch (Exception e) {
                    bankLocker.unlock();
                }
            }
        }
        return bank;
    }

    public MOrg getCacheById(String bankCode) {
        MOrg bank = null;
        try {
            bankLocker.lock();
            // Unlike GetById, no special codes are recognised here, so DSF000 or HW0000 return
            // only what the map holds for them.
            bank = bankMap.get(bankCode);
            bankLocker.unlock();
        } catch (Exception e) {
            bankLocker.unlock();
        }
        return bank;
    }

    public ArrayList<MOrg> GetByIds(String[] list) {
        ArrayList<MOrg> banks = null;
        // A null or empty array yields null rather than an empty list. Null or empty codes and
        // codes with no match are skipped, and a repeated code is added once for each time it
        // appears.
        if (list != null && list.length != 0) {
            banks = new ArrayList<MOrg>();
            try {
                bankLocker.lock();
                for (String code : list) {
                    if (code == null || code.isEmpty()) {
                        continue;
                    }
                    MOrg bank = GetById(code);
                    if (bank != null) {
                        banks.add(bank);
                    }
                }
                bankLocker.unlock();
            } catch (Exception e) {
                bankLocker.unlock();
            }
        }
        return banks;
    }

    public ArrayList<MOrg> SearchBankFromKey(String key) {
        ArrayList<MOrg> banks = new ArrayList<MOrg>();
        try {
            bankLocker.lock();
            Iterator<String> iter = bankMap.keySet().iterator();
            while (iter.hasNext()) {
                String keyName = iter.next();
                MOrg bank = bankMap.get(keyName);
                // Case-sensitive substring match on name or pinyin, so an empty key matches every
                // organisation. Results follow HashMap order, not index order.
                if (bank.orgName.contains(key) || bank.pinyin.contains(key)) {
                    banks.add(bank);
                }
            }
            bankLocker.unlock();
        } catch (Exception e) {
            bankLocker.unlock();
        }
        return banks;
    }
}
