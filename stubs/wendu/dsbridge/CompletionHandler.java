// Stand-in for DSBridge (JitPack only): how a native method called asynchronously from the page
// gives its answer back.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
}
