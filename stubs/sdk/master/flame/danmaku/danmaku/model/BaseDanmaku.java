// Stand-in for the danmaku library (not served by the registry): only the members this app calls.
// One danmaku item.
package master.flame.danmaku.danmaku.model;

public abstract class BaseDanmaku {
}
