import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

//HTTP 请求加载器（支持编码处理、进度通知）
public class HttpLoader extends Thread {

    public String url;
    ProgressListener listener;
    public static final byte RESULT_OK = 0;
    public static final byte RESULT_DONE = 1;
    public static final byte RESULT_PROGRESS = 2;
    public static final byte RESULT_ERROR = 3;
    public static final byte ERROR_HTTP = 101;
    private int progress;
    public byte[] data;
    private boolean cancelled;
    private int bytesRead;
    private int listenerId;
    public final int BYTE_MARK;
    public final int STATUS_MARK;

    public HttpLoader() {
        this.BYTE_MARK = 0;
        this.STATUS_MARK = 1;
    }

    public void load(String url) {
        try {
            this.url = encodeUrl(url);
            System.out.println(this.url);
        } catch (Exception e) {
        }
        this.progress = 0;
        new Thread(this).start();
    }

    //对 URL 中的非 ASCII 字符按 UTF-8 进行百分号编码
    public static String encodeUrl(String text) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < chars.length && chars[i] != '\u0000'; i++) {
            char current = chars[i];
            if (current < '\u0080') {
                sb.append(chars[i]);
            } else if (current < '\u0800') {
                sb.append("%").append(Integer.toHexString((current >> 6 & 31) | 192));
                sb.append("%").append(Integer.toHexString(current & 63 | 128));
            } else if (current < 65536) {
                sb.append("%").append(Integer.toHexString((current >> 12 & 15) | 224));
                sb.append("%").append(Integer.toHexString((current >> 6 & 63) | 128));
                sb.append("%").append(Integer.toHexString(current & 63 | 128));
            } else if (current < 2097152) {
                sb.append("%").append(Integer.toHexString((current >> 18 & 7) | 248));
                sb.append("%").append(Integer.toHexString((current >> 12 & 63) | 128));
                sb.append("%").append(Integer.toHexString((current >> 6 & 63) | 128));
                sb.append("%").append(Integer.toHexString(current & 63 | 128));
            }
        }
        return sb.toString();
    }

    public void setProgress(int p) {
        this.progress = p;
    }

    public int getProgress() {
        return this.progress;
    }

    public void run() {
        try {
            this.fetch(this.url);
        } catch (IOException e) {
        }
    }

    //下载核心逻辑：
    //使用 Connector.open() 打开 HTTP 连接
    //添加请求头 X-Online-Host
    //循环读取输入流，更新进度，检查取消标志
    //最后回调监听器通知完成或错误
    public void fetch(String url) throws IOException {
        HttpConnection hc = null;
        InputStream in = null;
        boolean reported = false;
        this.notifyListener(RESULT_OK, 0);
        this.progress = 0;

        try {
            hc = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
            hc.setRequestProperty("X-Online-Host", "3121212");
            in = hc.openInputStream();
            int totalSize = (int) hc.getLength();
            boolean lengthKnown = totalSize != -1;
            if (totalSize == -1) {
                totalSize = 1024;
            }
            this.data = new byte[totalSize];
            int index = 0;
            int recv = 0;
            this.bytesRead = 0;

            if (hc.getResponseCode() != HttpConnection.HTTP_OK) {
                in.close();
                hc.close();
                this.data = null;
                System.gc();
                this.notifyListener(RESULT_ERROR, ERROR_HTTP);
                return;
            }
            while ((recv = in.read()) != -1) {
                ++this.bytesRead;
                this.data[index] = (byte) recv;
                ++index;
                if (index >= totalSize) {
                    if (lengthKnown) {
                        break;
                    }
                    //长度未知时缓冲区满了就加倍，一直读到流结束
                    totalSize *= 2;
                    byte[] grown = new byte[totalSize];
                    System.arraycopy(this.data, 0, grown, 0, index);
                    this.data = grown;
                }
                if (this.cancelled) {
                    break;
                }
                if (index * 100 / totalSize != this.progress) {
                    this.progress = index * 100 / totalSize;
                    this.notifyListener(RESULT_PROGRESS, index * 100 / totalSize);
                }
            }
            this.progress = 100;
            this.notifyListener(RESULT_PROGRESS, this.progress);
            this.notifyListener(RESULT_DONE, 0);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            reported = true;
            this.notifyListener(RESULT_ERROR, ERROR_HTTP);
            return;
        } finally {
            if (in != null) {
                in.close();
            } else if (!reported) {
                this.notifyListener(RESULT_ERROR, ERROR_HTTP);
            }
            if (hc != null) {
                hc.close();
            }
            System.gc();
        }
    }

    //从 data 中提取已读取的字节并解码，去除首尾空白后返回
    public String getText() {
        return new String(GameScreen.decodeUtf8(this.data, 0, this.bytesRead)).trim();
    }

    //安全地通知监听器（避免空指针）
    protected final void notifyListener(int type, int value) {
        if (this.listener != null) {
            this.listener.onEvent(type, value);
        }
    }

    public String getBytesAsString() {
        return new String(this.data, 0, this.bytesRead);
    }

    public void setId(int d) {
        this.listenerId = d;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }
}
