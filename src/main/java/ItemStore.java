/*
 * Keeps the three heroes' HP and MP in one record of the "party" store. The constructor copies a
 * saved record into GameScreen's arrays, and save writes them back, so those arrays must exist
 * before either runs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

//游戏存档：保存并读回三名主角的 HP 与 MP
public class ItemStore {

    public static final String STORE_NAME = "party";

    //读取存档（若存在）到 GameScreen
    public ItemStore() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            // Record 1 holds an int HP, then an int MP, for each hero: 24 bytes for three. If the
            // store is empty the defaults stay. Any exception is printed and leaves the arrays as
            // read so far.
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for (int i = 0; i < GameScreen.roleHP.length; i++) {
                    GameScreen.roleHP[i] = in.readInt();
                    GameScreen.roleMP[i] = in.readInt();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < GameScreen.roleHP.length; i++) {
                out.writeInt(GameScreen.roleHP[i]);
                out.writeInt(GameScreen.roleMP[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            // In an empty store the first add gets record ID 1, which later saves replace.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
