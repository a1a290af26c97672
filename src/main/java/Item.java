/**
 * Keeps the team's inventory in teamItems as rows of [item number, count] and applies item effects
 * to the player. addItem looks the item up in GameData tables: type 6 adds the item and count held
 * in its Item_Function row instead, type 7 goes to Weapon.addEquipToArr, and any other type is
 * stored here. useItem checks the stock, applies the effect for the item's type and function code,
 * and on success calls removeItem(num, 1), which drops rows that reach zero. teamItems starts null
 * and is created by the first stored item.
 */
public class Item extends Data {

    public static void addItem(int itemNum, int addCount) {
        if (itemNum > 0) {
            short itemIndex = GameData.getIndexByShort(GameData.Item_Num, itemNum);
            byte itemType = GameData.Item_Type[itemIndex];
            // A type 6 item ignores addCount: it adds item Item_Function[0] with count
            // Item_Function[1], and that item is resolved again, so it may itself be type 6 or 7.
            if (itemType == 6) {
                addItem(GameData.Item_Function[itemIndex][0], GameData.Item_Function[itemIndex][1]);
            } else if (itemType == 7) {
                Weapon.addEquipToArr(GameData.Item_Function[itemIndex][0]);
            } else {
                if (teamItems != null) {
                    boolean found = false;
                    // Stacks onto the first row with the same number, so one add never creates a
                    // second row for an item already held.
                    for (int i = 0; teamItems != null && i < teamItems.length; i++) {
                        if (teamItems[i][0] == itemNum) {
                            teamItems[i][1] += addCount;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // Grows the array by exactly one row per new item number, copying the old
                        // row references into it.
                        int[][] tmp = new int[teamItems.length + 1][2];
                        System.arraycopy(teamItems, 0, tmp, 0, teamItems.length);
                        tmp[tmp.length - 1][0] = itemNum;
                        tmp[tmp.length - 1][1] = addCount;
                        teamItems = tmp;
                    }
                } else {
                    teamItems = new int[1][2];
                    teamItems[0][0] = itemNum;
                    teamItems[0][1] = addCount;
                }
            }
        }
    }

    public static void removeItem(int itemNum, int removeCount) {
        if (teamItems != null) {
            int i;
            // Takes from every matching row in order until removeCount reaches 0; if the stock is
            // short, the rest of the request is dropped. Example: rows [5,3] and [5,2],
            // removeItem(5, 4) leaves counts 0 and 1.
            for (i = 0; removeCount > 0 && i < teamItems.length; i++) {
                if (teamItems[i][0] == itemNum) {
                    if (teamItems[i][1] >= removeCount) {
                        teamItems[i][1] -= removeCount;
                        removeCount = 0;
                    } else {
                        removeCount -= teamItems[i][1];
                        teamItems[i][1] = 0;
                    }
                }
            }
            // Walks backwards so removing row i does not shift rows not yet checked; it drops
            // every row with count <= 0, not only rows of itemNum.
            for (i = teamItems.length - 1; i >= 0; i--) {
                if (teamItems[i][1] <= 0) {
                    teamItems = Tools.removeOneFromIntArr2(teamItems, i);
                }
            }
        }
    }

    /**
     * Removes the first row of itemNum whatever its count; teamItems must not be null.
     */
    public static void removeItem(int itemNum) {
        for (int i = 0; i < teamItems.length; i++) {
            if (teamItems[i][0] == itemNum) {
                teamItems = Tools.removeOneFromIntArr2(teamItems, i);
                break;
            }
        }
    }

    public static short getItemCount(int itemNum) {
        short itemCount = 0;
        // Adds up all matching rows and returns 0 when teamItems is null or the item is absent.
        for (int i = 0; teamItems != null && i < teamItems.length; i++) {
            if (teamItems[i] != null && teamItems[i][0] == itemNum) {
                itemCount += teamItems[i][1];
            }
        }
        return itemCount;
    }

    /**
     * Counts rows, that is distinct stored items, not total quantity; teamItems must not be null.
     */
    public static short getItemSum() {
        return (short) teamItems.length;
    }

    /**
     * Returns the message text, or null when num <= 0, the item is out of stock, or its type and
     * code match no branch.
     */
    public static String useItem(int num, boolean needMsg) {
        String msgStr = null;
        boolean ready = true;
        boolean useSuccess = true;
        if (num > 0) {
            if (ready && getItemCount(num) <= 0) {
                ready = false;
            }
            if (ready) {
                short itemIndex = GameData.getIndexByShort(GameData.Item_Num, num);
                if (GameData.Item_Type[itemIndex] == 1) {
                    // Codes 1 to 3 refuse to act at full HP or stamina and clear useSuccess, so
                    // the item is kept; codes 4 and 5 always apply.
                    if (GameData.Item_Function[itemIndex][0] == 1) {
                        if (player.data[MyPlayer.Data_CurHp] < player.data[MyPlayer.Data_MaxHp]) {
                            player.addHp(GameData.Item_Function[itemIndex][1]);
                            msgStr = "生命 +" + GameData.Item_Function[itemIndex][1];
                        } else {
                            msgStr = "生命充足";
                            useSuccess = false;
                        }
                    } else if (GameData.Item_Function[itemIndex][0] == 2) {
                        if (player.data[MyPlayer.Data_CurHp] < player.data[MyPlayer.Data_MaxHp]) {
                            // Passing the maximum as the amount is how a full heal is requested.
                            player.addHp(player.data[MyPlayer.Data_MaxHp]);
                            msgStr = "生命补满";
                        } else {
                            msgStr = "生命充足";
                            useSuccess = false;
                        }
                    } else if (GameData.Item_Function[itemIndex][0] == 3) {
                        if (player.data[MyPlayer.Data_CurPhysical] < player.data[MyPlayer.Data_MaxPhysical]) {
                            player.addPhy(GameData.Item_Function[itemIndex][1]);
                            msgStr = "体力 +" + GameData.Item_Function[itemIndex][1];
                        } else {
                            msgStr = "体力充足";
                            useSuccess = false;
                        }
                    } else if (GameData.Item_Function[itemIndex][0] == 4) {
                        player.setInfPhysicalTime(GameData.Item_Function[itemIndex][1]);
                        msgStr = GameData.Item_Function[itemIndex][1] + "秒内不消耗体力";
                    } else if (GameData.Item_Function[itemIndex][0] == 5) {
                        player.removePoisoning();
                        msgStr = "解毒";
                    }
                } else if (GameData.Item_Type[itemIndex] == 2) {
                    if (GameData.Item_Function[itemIndex][0] == 1) {
                        // A max-HP raise also refills current HP to the new maximum; the
                        // max-stamina raise below leaves current stamina as it is.
                        player.data[MyPlayer.Data_MaxHp] += GameData.Item_Function[itemIndex][1];
                        player.data[MyPlayer.Data_CurHp] = player.data[MyPlayer.Data_MaxHp];
                        msgStr = "生命上限 +" + GameData.Item_Function[itemIndex][1];
                    } else if (GameData.Item_Function[itemIndex][0] == 2) {
                        player.data[MyPlayer.Data_MaxPhysical] += GameData.Item_Function[itemIndex][1];
                        msgStr = "体力上限 +" + GameData.Item_Function[itemIndex][1];
                    }
                }
                // Any type other than 1 or 2 leaves useSuccess true, so one unit is still removed.
                if (useSuccess) {
                    Item.removeItem(num, 1);
                }
                if (needMsg) {
                    Message.showShortMsg(msgStr);
                }
            }
        }
        return msgStr;
    }
}
