/*
 * Lazily created process-wide singleton with no fields or behaviour of its own; getInstance checks
 * the instance twice, so only callers that arrive before it exists contend for the class lock.
 */
package kr.co.obsavia.walkle.fragment;

public class CircleListFragmentManager {

    private static CircleListFragmentManager _sharedInstance = null;

    public static CircleListFragmentManager getInstance() {
        if (_sharedInstance == null) {  // prevent acquiring lock
            synchronized (CircleListFragmentManager.class) {
                if (_sharedInstance == null) {  // still need to check null
                    _sharedInstance = new CircleListFragmentManager();
                }
            }
        }
        return _sharedInstance;
    }

    private CircleListFragmentManager() {
        
    }
}
