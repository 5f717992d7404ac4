//下载进度监听器：type 为 HttpLoader 的 RESULT_* 常量
public interface ProgressListener {

    void onEvent(int type, int value);
}
