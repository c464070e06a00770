/*
 * Maintains the long orderby keys that order the children of one parent in HistoryDao, so moving
 * or adding an entry usually means writing one new key between its neighbors. Each method reloads
 * the children with getChildren and works by list position. A key is derived from a neighbor's key
 * by a midpoint, by halving or by adding ten percent; when that yields no new value, a range of
 * keys is rewritten or an edge child is re-keyed from its timestamp. Changed entities go back
 * through update with mode 2 or through updateAll.
 */
package com.solsatra.qpbrowser.utils;

import com.tormetra.publiccode.entity.UrlEntity;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UrlOrderUtil {


    /**
     * 移动urlEntity
     */
    public static void moveUrlEntity(int from, int to, HistoryDao dao, long parentId) {
        // Moves the child at index from to index to. With keys [100, 80, 60, 40] and a move from 0
        // to 2, the candidate is (60 + 40) / 2 = 50, which differs from 60, so only the moved item
        // is saved, with 50, between 60 and 40. Any exception, including an index out of range, is
        // reported to MobclickAgent.
        long orderbyNew;

        try {
            ArrayList<UrlEntity> bookmarksList = dao.getChildren(parentId);

            UrlEntity urlEntity = bookmarksList.get(from);

            long[] orgEntranceInstance = calcMiddleOrderby(bookmarksList, from, to);
            orderbyNew = orgEntranceInstance[0];

            // A candidate equal to the key already at to, or zero, leaves no distinct slot, so
            // every key in the affected span is recomputed and saved instead. Example: neighbors
            // 60 and 59 give (59 + 60) / 2 = 59, which is reset to 60 and lands here.
            if (orderbyNew == orgEntranceInstance[1] || orderbyNew == 0) {//与原值相同

                ArrayList<UrlEntity> updateList = shiftOrderbyRange(bookmarksList, from, to);

                if (updateList.size() > 0) {
                    dao.updateAll(updateList);
                }
            } else {
                urlEntity.setOrderby(orderbyNew);
                dao.update(urlEntity, 2);
            }
        } catch (Exception e) {
            MobclickAgent.reportError(BrowserApplication.appContext, e);
        }
    }

    /**
     * 计算两个位置中间的orderby值
     */
    private static long[] calcMiddleOrderby(ArrayList<UrlEntity> bookmarksList, int from, int to) {
        // Slot 0 holds the candidate key and slot 1 the current key at to. Moving down, the
        // candidate is the midpoint of the keys at to and to + 1; at the list end a positive key
        // is halved and any other gains ten percent, so 60 gives 30 and -50 gives -55. Moving up,
        // or with from equal to to, it is the midpoint of to - 1 and to; at index 0 a positive key
        // gains ten percent (100 gives 110) and any other is halved, so 0 stays 0.
        long base = 0;
        long orderby = 0;
        long orderby1 = 0;
        long[] resultarr = new long[2];

        if (to > from) {
            orderby = bookmarksList.get(to).getOrderby();
            if (to < bookmarksList.size() - 1) {
                orderby1 = bookmarksList.get(to + 1).getOrderby();
                orderby = (orderby1 + orderby) / 2;
                // When the integer midpoint rounds down onto the next key, the key at to is used
                // instead so the caller sees no room.
                if (orderby == orderby1) {
                    orderby = bookmarksList.get(to).getOrderby();
                }
            } else {
                if (orderby > 0) {
                    base = 0;
                    orderby = base + (orderby - base) / 2;
                } else {
                    orderby = (long) ((double) orderby + (double) orderby * 0.1);
                }
            }
        } else {
            orderby = bookmarksList.get(to).getOrderby();
            if (to >= 1) {
                orderby1 = bookmarksList.get(to - 1).getOrderby();
                orderby = (orderby1 + orderby) / 2;
            } else {
                if (orderby <= 0) {
                    orderby = orderby / 2;
                } else {
                    orderby = (long) ((double) orderby + (double) orderby * 0.1);
                }
            }
        }
        resultarr[0] = orderby;
        resultarr[1] = bookmarksList.get(to).getOrderby();
        return resultarr;
    }

    /**
     * 范围内排序值移动后重新计算新的值
     */
    private static ArrayList<UrlEntity> shiftOrderbyRange(ArrayList<UrlEntity> bookmarksList, int from, int to) {
        // Rewrites keys in the cached list across the span between from and to and returns the
        // changed entities; saving is left to the caller. Each new key is the midpoint of the
        // previous item's key, already rewritten when that item is inside the span, and base, the
        // key just past the span (0 when the span reaches the list end); index 0 uses its own
        // timestamp as the previous key.
        ArrayList<UrlEntity> orderbyListReturn = new ArrayList<UrlEntity>();
        long base = 0;
        long orderby = 0;
        long orderby1 = 0;
        if (to > from) {
            if (to < bookmarksList.size() - 1) {
                base = bookmarksList.get(to + 1).getOrderby();
            }
            // Example: keys [100, 80, 60, 40], from 1 to 2: base is 40, item 1 gets (100 + 40) / 2
            // = 70 and item 2 gets (70 + 40) / 2 = 55; the rotation below swaps them, so the moved
            // item holds 55, between 70 and 40.
            for (int i = from; i <= to; i++) {
                if (i == 0) {
                    orderby = bookmarksList.get(i).getTimestamp();
                } else {
                    orderby = bookmarksList.get(i - 1).getOrderby();
                }
                bookmarksList.get(i).setOrderby((orderby + base) / 2);
                orderbyListReturn.add(bookmarksList.get(i));
            }
            // The span's values then rotate: the first item takes the last value and every other
            // item takes the value of the one before it.
            orderby = orderbyListReturn.get(orderbyListReturn.size() - 1).getOrderby();
            for (int k = orderbyListReturn.size() - 1; k > 0; k--) {
                orderbyListReturn.get(k).setOrderby(orderbyListReturn.get(k - 1).getOrderby());
            }
            orderbyListReturn.get(0).setOrderby(orderby);
        } else {
            if (from < bookmarksList.size() - 1) {
                base = bookmarksList.get(from + 1).getOrderby();
            }

            // Entry 0 of the result is the item before to, or the item at to when to is 0. The
            // head item has no predecessor, so its own timestamp is used. The item at to is entry
            // 1, or entry 0 when to is 0.
            for (int i = Math.max(to - 1, 0); i <= from; i++) {
                if (i == 0) {
                    orderby = bookmarksList.get(0).getTimestamp();
                } else {
                    orderby = bookmarksList.get(i - 1).getOrderby();
                }
                bookmarksList.get(i).setOrderby((orderby + base) / 2);
                orderbyListReturn.add(bookmarksList.get(i));

            }


            // Rotates the opposite way from the downward case: from entry first on, each entry
            // takes the next one's key and the last entry, the moved item, takes entry first's
            // key. Example: keys [100, 80, 60, 40, 20], from 3 to 2: base 20 gives items 1 to 3
            // the keys 60, 40 and 30; afterwards item 2 holds 30 and item 3 holds 40, between 60
            // and 30.
            int first = to == 0 ? 0 : 1;
            orderby = orderbyListReturn.get(first).getOrderby();

            for (int k = first; k < orderbyListReturn.size() - 1; k++) {
                orderbyListReturn.get(k).setOrderby(orderbyListReturn.get(k + 1).getOrderby());
            }
            orderbyListReturn.get(orderbyListReturn.size() - 1).setOrderby(orderby);
        }
        return orderbyListReturn;
    }


    /**
     * 使用相邻的orderby的中间值
     */
    public static long calcOrderbyForNewItem(UrlEntity entity, HistoryDao historyDao) {
        // Returns -1 when the parent has no children. Otherwise it finds the first child whose
        // filetype is 0: at index 0 a positive key gains ten percent and any other is halved;
        // further on it is the midpoint with the child just before, whatever that child's type. A
        // result equal to the child's own key counts as 0. Example: children [type 1 key 100, type
        // 0 key 60] give (100 + 60) / 2 = 80.
        ArrayList<UrlEntity> listUrl = historyDao.getChildren(entity.getParentfileid());
        if (listUrl.size() > 0) {
            int j = 0;
            long orderby = 0;

            for (j = 0; j < listUrl.size(); j++) {
                UrlEntity urlEntity = listUrl.get(j);
                if (urlEntity.getFiletype() != 0) {
                    continue;
                }
                orderby = urlEntity.getOrderby();
                if (j == 0) {
                    if (orderby > 0) {
                        orderby = (long) ((double) orderby + (double) orderby * 0.1);
                    } else {
                        orderby /= 2;
                    }
                } else {
                    orderby = (listUrl.get(j - 1).getOrderby() + orderby) / 2;
                }

                if (orderby == urlEntity.getOrderby()) {
                    orderby = 0;
                }
                break;
            }
            // Reached when no child has filetype 0: the last child's key is halved if positive or
            // gains ten percent otherwise, and an unchanged result becomes 0.
            if (orderby == 0 && j == listUrl.size()) {
                orderby = listUrl.get((listUrl.size() - 1)).getOrderby();
                if (orderby > 0) {
                    orderby /= 2;
                } else {
                    orderby = (long) ((double) orderby + (double) orderby * 0.1);
                }

                if (orderby == listUrl.get((listUrl.size() - 1)).getOrderby()) {
                    orderby = 0;
                }
            }
            // Fallback when no distinct key was found. At the list end, the last child is re-keyed
            // from the key before it, or from its own timestamp when that key is 0 or there is
            // only one child, and the returned key goes one step further: a preceding key of 80
            // re-keys the last child to 40 and returns 20. For a match at index 0, that child is
            // re-keyed to its timestamp and the return is ten percent above it. A match at any
            // other index returns 0.
            if (orderby == 0) {
                long orderbyNew = 0;
                if (j == listUrl.size()) {
                    long orderby0 = 0;
                    if (listUrl.size() > 1) {
                        orderby0 = listUrl.get(listUrl.size() - 2).getOrderby();
                    }
                    if (orderby0 > 0) {
                        orderbyNew = orderby0 / 2;
                        orderby = orderbyNew / 2;
                    } else if (orderby0 == 0) {
                        orderbyNew = listUrl.get(listUrl.size() - 1).getTimestamp();
                        orderby = orderbyNew / 2;
                    } else {
                        orderbyNew = (long) ((double) orderby0 + (double) orderby0 * 0.1);
                        orderby = (long) ((double) orderbyNew + (double) orderbyNew * 0.1);
                    }
                    // A zero key, as from a zero timestamp, is not written back.
                    if (orderbyNew != 0L) {
                        UrlEntity listUrl_end = listUrl.get(listUrl.size() - 1);
                        listUrl_end.setOrderby(orderbyNew);
                        historyDao.update(listUrl_end, 2);
                    }
                } else if (j == 0) {
                    orderbyNew = listUrl.get(j).getTimestamp();
                    orderby = (long) ((double) orderbyNew + (double) orderbyNew * 0.1);
                    if (orderbyNew != 0L) {
                        UrlEntity listUrl_end = listUrl.get(j);
                        listUrl_end.setOrderby(orderbyNew);
                        historyDao.update(listUrl_end, 2);
                    }
                }
            }
            return orderby;
        } else {
            return -1;
        }
    }

    /**
     * 重新计算列表头部或者尾部一个urlEntity的orderby
     */
    public static long calcOrderbyForEdge(HistoryDao historyDao, int listEntrance, long parentId) {
        // listEntrance 1 or 3 works on the head child, any other value on the tail; 1 and 2 need
        // at least two children and every value needs at least one, else -1 is returned. The head
        // key gains ten percent when positive and is halved otherwise; the tail key is halved when
        // positive and gains ten percent otherwise, so head 100 gives 110 and tail 100 gives 50.
        ArrayList<UrlEntity> listEntity = historyDao.getChildren(parentId);
        if ((listEntrance == 1 || listEntrance == 2) && listEntity.size() <= 1) {
            return -1;
        } else if (listEntity.size() > 0) {//插入在列表头部或者尾部的item，使用orderby值
            UrlEntity urlEntity = null;
            long orderby = 0;
            if (listEntrance == 1 || listEntrance == 3) {
                urlEntity = listEntity.get(0);
            } else {
                urlEntity = listEntity.get(listEntity.size() - 1);
            }
            orderby = urlEntity.getOrderby();

            long orderbyNew = 0;
            if (listEntrance != 1 && listEntrance != 3) {
                if (orderby > 0) {
                    orderbyNew = orderby / 2;
                } else {
                    orderbyNew = (long) ((double) orderby + (double) orderby * 0.1);
                }
            } else {
                if (orderby > 0) {
                    orderbyNew = (long) ((double) orderby + (double) orderby * 0.1);
                } else {
                    orderbyNew = orderby / 2;
                }
            }

            // A key too small to change, such as head 5 where 5 + 0.5 truncates back to 5, or a
            // key of 0, counts as no result and goes to the fallback below.
            if (orderbyNew == orderby) {
                orderbyNew = 0;
            }

            if (orderbyNew == 0) {
                // The head child is re-keyed to its timestamp and the return is ten percent above
                // it; this write happens even when the timestamp is 0.
                if (listEntrance == 1 || listEntrance == 3) {
                    orderbyNew = urlEntity.getTimestamp();
                    orderby = (long) ((double) orderbyNew + (double) orderbyNew * 0.1);
                    UrlEntity listUrl_end = urlEntity;
                    listUrl_end.setOrderby(orderbyNew);
                    historyDao.update(listUrl_end, 2);
                } else {
                    // The same tail fallback as in calcOrderbyForNewItem: the tail is re-keyed
                    // from the key before it and the return goes one step further.
                    long orderby0 = 0;
                    if (listEntity.size() > 1) {
                        orderby0 = listEntity.get(listEntity.size() - 2).getOrderby();
                    }
                    if (orderby0 > 0) {
                        orderbyNew = orderby0 / 2;
                        orderby = orderbyNew / 2;
                    } else if (orderby0 == 0) {
                        orderbyNew = listEntity.get(listEntity.size() - 1).getTimestamp();
                        orderby = orderbyNew / 2;
                    } else {
                        orderbyNew = (long) ((double) orderby0 + (double) orderby0 * 0.1);
                        orderby = (long) ((double) orderbyNew + (double) orderbyNew * 0.1);
                    }
                    if (orderbyNew != 0L) {
                        UrlEntity listUrl_end = listEntity.get(listEntity.size() - 1);
                        listUrl_end.setOrderby(orderbyNew);
                        historyDao.update(listUrl_end, 2);
                    }
                }
                // In the fallback the caller gets the derived key, while the edge child keeps the
                // key just written for it.
                return orderby;
            }
            return orderbyNew;
        } else {
            return -1;
        }
    }

}
