/*
 * Pairs an outline point with an intersection point and a distance, and sorts arrays of these
 * records by ascending distance with an in-place randomized quicksort.
 */
package melbetor.cakeslice.Cake;

import melbetor.cakeslice.game_list.GameObject;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.globals.LocalPolyPoint;

public class IntersectCakeLineInfo extends GameObject {

    private float dist;
    private LocalPolyPoint startLinePoint;
    private GPoint localIntersectPoint;

    public IntersectCakeLineInfo(float dist, LocalPolyPoint startLinePoint, GPoint localIntersectPoint) {
        this.dist = dist;
        this.startLinePoint = startLinePoint;
        this.localIntersectPoint = localIntersectPoint;
    }

    public LocalPolyPoint getStartLinePoint() {
        return startLinePoint;
    }

    public GPoint getLocalIntersectPoint() {
        return localIntersectPoint;
    }

    public static void qsortInfoList(IntersectCakeLineInfo[] infoList) {
        qsortInfoListEx(infoList, 0, infoList.length - 1);
    }

    private static void qsortInfoListEx(IntersectCakeLineInfo[] infoList, int startInd, int endInd) {
        if (startInd < endInd) {
            int delta = endInd - startInd + 1;
            // The pivot index is random within startInd..endInd-1, and the pivot is swapped to
            // startInd so that partitioning compares against a fixed slot.
            int rand = startInd + (int) (Math.random() * (delta - 1));

            //Меняем местами Rand с первым элементом массива
            IntersectCakeLineInfo temp = infoList[startInd];
            infoList[startInd] = infoList[rand];
            infoList[rand] = temp;

            int si = startInd + 1;
            int bi = endInd;
            // Entries with dist <= pivot gather left of si and larger ones gather right of bi, so
            // equal distances go left. For example, with pivot 2 in [2,3,1], the loop swaps 3 and
            // 1 to give [2,1,3] and ends with bi=1.
            while(si <= bi)
            {
                while (si <= bi && infoList[si].dist <= infoList[startInd].dist) { si++; }
                while (si <= bi && infoList[bi].dist > infoList[startInd].dist) { bi--; }

                if(si <= bi)
                {
                    temp = infoList[si];
                    infoList[si] = infoList[bi];
                    infoList[bi] = temp;

                    si++;
                    bi--;
                }
            }

            // This places the pivot at bi, turning [2,1,3] into [1,2,3]. Ranges of zero or one
            // element return at once, and an empty array recurses on 0..-1.
            temp = infoList[startInd];
            infoList[startInd] = infoList[bi];
            infoList[bi] = temp;

            qsortInfoListEx(infoList, startInd, bi - 1);
            qsortInfoListEx(infoList, bi + 1, endInd);
        }
    }
}
