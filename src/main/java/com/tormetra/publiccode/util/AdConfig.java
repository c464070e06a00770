/*
 * Keeps shared static state for three message ad types, coded "0", "1" and "2": whether each is on
 * and its 1-based position. loadAdTypes rebuilds that state from the list that
 * ConfigPrefs.getNewsMessageAdConfig returns. countAdSlots then reads it, so counts reflect the
 * last load or the defaults of all on at positions 1, 2, 3.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

public class AdConfig {
    public static boolean typeZeroEnabled = true,typeOneEnabled = true, typeTwoEnabled = true;
    public static int typeZeroIndex = 1;
    public static int typeOneIndex = 2;
    public static int typeTwoIndex = 3;
    /**
     * The result is 0 to 3. filter0 and filter2 make types zero and two count even while they are
     * off.
     */
    public static int countAdSlots(boolean filter0,boolean filter2){
        int total = 0;
        if(typeZeroEnabled || filter0){
            total +=1;
        }
        if(typeTwoEnabled || filter2){
            total +=1;
        }
        if(typeOneEnabled){
            total +=1;
        }
        return total;
    }

    public static void loadAdTypes(Context context){
        try{
            // All flags are cleared first, so only codes in the list end up on. Unknown codes are
            // ignored.
            typeZeroEnabled = false;
            typeOneEnabled = false;
            typeTwoEnabled = false;
            String[] messageAdTypes = ConfigPrefs.getNewsMessageAdConfig(context);
            for(int i=0;i<messageAdTypes.length;i++){
                String messageAdType = messageAdTypes[i];

                switch (messageAdType){
                    case "0":
                        typeZeroEnabled = true;
                        // A position is the list index plus one, so the default list {"2"} puts
                        // type two at 1. A repeated code keeps its last position.
                        typeZeroIndex = i+1;
                        break;
                    case "1":
                        typeOneEnabled = true;
                        typeOneIndex = i+1;
                        break;
                    case "2":
                        typeTwoEnabled = true;
                        typeTwoIndex = i+1;
                        break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception, such as a null list, restores all three types at positions 1, 2, 3.
            typeZeroEnabled = true;
            typeOneEnabled = true;
            typeTwoEnabled = true;
            typeZeroIndex = 1;
            typeOneIndex = 2;
            typeTwoIndex = 3;
        }
    }
}
