/*
 * Defines a fixed set of purchasable packs as static instances, each holding a credit count and
 * its Android and iOS store SKUs. It maps between these packs and the SKU strings of the running
 * platform. Every instance registers itself in a shared list from its constructor, so lookups and
 * the SKU list follow declaration order.
 */
package common.Credits;

import common.Utilities.Utils;

import java.util.Vector;

public class enumPack {

    /**
     * Must stay declared above the constants: static initializers run top to bottom, so a null
     * assignment placed later would discard the packs already added.
     */
    static Vector<enumPack> values = null;

    
    public static final enumPack Beginner = new enumPack(0, "Beginner", 20, "y_homework_beginners_pack_new", "YHomeworkBeginnersPackID");
    public static final enumPack Value = new enumPack(1, "Value", 100, "y_homework_value_pack_new", "YHomeworkValuePackID");
    public static final enumPack LifeTime = new enumPack(2, "LifeTime", 1000000, "y_homework_lifetime_new", "YHomeworkLifetimeID");
    public static final enumPack DiscountLifetime = new enumPack(3, "DiscountLifetime", 1000000, "y_homework_discount_new", null);
    public static final enumPack NoAds = new enumPack(4, "NoAds", 1000000, "y_homework_lifetime_nonconsume", null); 
    public static final enumPack Beginner10 = new enumPack(5, "Beginner10", 10, "y_homework_10_pack", "BeginnersPack10");
    public static final enumPack Value50 = new enumPack(6, "Value50", 50, "y_homework_50_pack", "ValuePack50");
    public static final enumPack Monthly = new enumPack(7, "Monthly", -1, "y_homework_monthly_10usd", null);
    /**
     * Shares the name Monthly with the previous pack, so toString does not tell the two apart.
     */
    public static final enumPack MonthlyNew = new enumPack(8, "Monthly", -1, "y_homework_monthly_10usd_new", "MonthlyAutoSubscription");
    public static final enumPack Yearly = new enumPack(9, "Yearly", -1, "y_homework_yearly_subscription", null);
    
    
    private int val;
    private String name;
    public String androidSKU = null;
    public String iosSKU = null;
    public int creditsValue = 0;
    
    private enumPack(int val, String name, int creditsValue, String androidSKU, String iosSKU) {
        this.val = val;
        this.name = name;
        this.androidSKU = androidSKU;
        this.iosSKU = iosSKU;
        this.creditsValue = creditsValue;
        
        addPack(this);
    }
    
    /**
     * Called from the constructor during class initialization; the list is created on the first
     * pack.
     */
    private static void addPack(enumPack pack){
        if(values == null){
            values = new Vector<enumPack>();
        }
        
        values.add(pack);
    }
    
    /**
     * Compares the given SKU only against the current platform's field and skips packs that have
     * none. The first match in declaration order is returned. For a null SKU, or on a platform
     * that is neither Android nor iOS, the result is null.
     */
    public static enumPack parse(String sku){
        if (values == null || sku == null) {
            return null;
        }
        boolean isIOS = Utils.isIOS();
        boolean isAndroid = Utils.isAndroid();
        for (int i = 0; i < values.size(); i++) {
            enumPack pack = values.get(i);
            if (isAndroid) {
                if (pack.androidSKU == null) continue;
                if (pack.androidSKU.compareTo(sku) == 0) {
                    return pack;
                }
            } else if (isIOS) {
                if (pack.iosSKU == null) continue;
                if (pack.iosSKU.compareTo(sku) == 0) {
                    return pack;
                }
            }
        }
        return null;
    }
    
    /**
     * Collects getSKU for every pack and drops nulls: all 10 packs on Android, the 6 with an iOS
     * SKU on iOS, and an empty array elsewhere.
     */
    public static String[] getSkuSet(){
        Vector<String> res = new Vector<String>();
        for (int i = 0; i < values.size(); i++) {
            String sku = values.get(i).getSKU();
            if(sku != null){
                res.add(sku);
            }
        }
        
        return res.toArray(new String[res.size()]);
    }
    
    @Override
    public String toString() {
        return name;
    }
    
    public String getSKU(){
        return Utils.isAndroid()?androidSKU:(Utils.isIOS()?iosSKU:null);
    }
}
