// Stand-in for the danmaku library (not served by the registry): only the members this app calls.
// The view that shows danmaku; an item whose content changed is drawn again.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public interface IDanmakuView {
    void invalidateDanmaku(BaseDanmaku item, boolean remeasure);
}
