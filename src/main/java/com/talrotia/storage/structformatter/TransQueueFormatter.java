/*
 * Parses a "#"-separated batch of "|"-separated trade records for one code and appends them to a
 * TransQueueStruct. That queue is kept in the code's field value map under the inherited field,
 * and is created and stored on first use. formatString returns that same stored queue, so each
 * call adds to it instead of building a fresh result. Six-piece records carry a transaction number
 * and are appended only if newer than the queue's last item, while five-piece records are appended
 * as they come.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.TransQueueStruct;
import com.talrotia.storage.struct.fieldstruct.TransStruct;
import com.talrotia.storage.tqstorage.TQStorageController;

import java.util.List;

public class TransQueueFormatter extends FieldFormatter{
    private static TransQueueFormatter transQueueFormatter;

    TQStorageController iqStorageController;

    /**
     * Creates the shared instance on the first call and returns that same instance afterward.
     */
    public static TransQueueFormatter getInstance(){
        if(transQueueFormatter == null){
            transQueueFormatter = new TransQueueFormatter();
        }
        return transQueueFormatter;
    }

    private TransQueueFormatter(){
    }
    public String getField(){
        return field;
    }
    public void setTQStorageController(TQStorageController iqStorageController){
        this.iqStorageController = iqStorageController;
    }

    @Override
    public Object formatList(List value) {
        return null;
    }

    @Override
    public Object formatString(String value) {
        String string = value;
        String[] values = string.split("#");
        TransQueueStruct transQueueStruct = (TransQueueStruct)TQStorageController.getIQStorage(code).getFieldValueMap().get(field);
        if(transQueueStruct==null){
            transQueueStruct = new TransQueueStruct();
            TQStorageController.getIQStorage(code).getFieldValueMap().put(field, transQueueStruct);
        }

        // Read once before the loop, so every six-piece record in this batch is compared against
        // the item that was last before the call, not against records added earlier in the same
        // batch.
        TransStruct lastItemStruct = transQueueStruct.getLastQueueItem();
            for (int i=0; i<values.length; i++) {
                // String.split drops trailing empty strings, so "12.5|100|X|B|09:30:01|" yields
                // five pieces and goes to the five-piece branch below.
                String[] datas = values[i].split("\\|");
                if(datas.length == 6) {
                    TransStruct transStruct = new TransStruct();
                    // An empty piece leaves the matching property unset instead of being parsed.
                    if (datas[0] != null && !datas[0].equals("")) {
                        transStruct.setPrice(Double.parseDouble(datas[0]));
                    }
                    if (datas[1] != null && !datas[1].equals("")) {
                        transStruct.setVolume(Long.parseLong(datas[1]));
                    }
                    if (datas[2] != null && !datas[2].equals("")) {
                        transStruct.setTransType(datas[2]);
                    }
                    if (datas[3] != null && !datas[3].equals("")) {
                        transStruct.setBidAskFlag(datas[3]);
                    }
                    if (datas[4] != null && !datas[4].equals("")) {
                        transStruct.setTime(datas[4]);
                    }
                    if (datas[5] != null && !datas[5].equals("")) {
                        transStruct.setTransNo(datas[5]);
                    }

                    // Example: with a stored last transaction number of 15, a batch carrying
                    // numbers 15 and 16 appends only 16. An empty queue accepts every six-piece
                    // record.
                    if(lastItemStruct == null || Integer.parseInt(lastItemStruct.getTransNo()) < Integer.parseInt(datas[5])){
                        transQueueStruct.add(transStruct);
                    }
                } else if (datas.length == 5){
                    TransStruct transStruct = new TransStruct();
                    if (datas[0] != null && !datas[0].equals("")) {
                        transStruct.setPrice(Double.parseDouble(datas[0]));
                    }
                    if (datas[1] != null && !datas[1].equals("")) {
                        transStruct.setVolume(Long.parseLong(datas[1]));
                    }
                    if (datas[2] != null && !datas[2].equals("")) {
                        transStruct.setTransType(datas[2]);
                    }
                    if (datas[3] != null && !datas[3].equals("")) {
                        transStruct.setBidAskFlag(datas[3]);
                    }
                    if (datas[4] != null && !datas[4].equals("")) {
                        transStruct.setTime(datas[4]);
                    }

                    // A five-field record has no transaction number to compare, so it is always
                    // appended.
                    transQueueStruct.add(transStruct);
                }
            }

        return transQueueStruct;
    }
}
