package test;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.comms.api.impl.ComPortApiImpl;
import com.elneza.wp.comms.api.impl.CommApiImpl;
import com.elneza.wp.comms.api.impl.SearchApiImpl;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.data.SearchResult;

import gui.StartUI;

import java.util.List;

public class SearchTest {


  public void search() {
    // The buffer is cleared first, so the dump below lists only devices from this search.
    DataBuffer.clearAll();
    CommApiImpl.getInstance().init();
    List<String> sComPorts = ComPortApiImpl.getInstance().refreshComPorts();
    System.out.println(JsonUtils.objectToJsonString(sComPorts));
    // USB is appended so the search covers it alongside the serial ports. This requires
    // refreshComPorts to return a list that accepts add.
    sComPorts.add("USB");
    SearchConfig searchConfig = new SearchConfig(sComPorts);
    SearchApiImpl searchApi = SearchApiImpl.getInstance();
    searchApi.searchDevices(searchConfig);
    while (true){
      SearchResult result = searchApi.getSearchResult();
      // Status 3 is the only exit. Until it appears the loop polls once a second with no limit.
      if(result.getStatus()==SearchResult.STATUS_DONE){

        // The result is fetched again after completion, and the device list printed below comes
        // from this second copy.
        SearchResult doneResult = searchApi.getSearchResult();
        ThreadUtil.safeSleep(5000L);
        System.out.println("device is " + JsonUtils.objectToJsonString( DataBuffer.getAll()));
        int deviceSize = doneResult.getDevicesAdded().size();
        System.out.println("deviceSize is " + deviceSize);
        for(int i =0;i<deviceSize;i++){
          System.out.println("device is " + i +" search result "+doneResult.getDevicesAdded().get(i).getSerialNumber()+ doneResult.getDevicesAdded().get(i).getModel());
        }
        for(int i =0;i<DataBuffer.getAll().size();i++){
          // Each entry is cast to DeviceData, so any other element type throws ClassCastException
          // here.
          System.out.println("device is " + i + DataBuffer.getAll().get(i).getAssetDeviceDao().getSerialNumber() +" "+ DataBuffer.getAll().get(i).getAssetDeviceDao().getModel() + " " +DataBuffer.getAll().get(i).getAssetDeviceDao().getIsActive()+"real time "+ DataBuffer.getAll().get(i).getRealtime().get("inputVolt1")+ " " + DataBuffer.getAll().get(i).getActiveAlarms() + " config " + DataBuffer.getAll().get(i).getConfig() + " setting  " + DataBuffer.getAll().get(i).getSetting() + " realtime data  " + DataBuffer.getAll().get(i).getRealtime() );
        }
        return;
      }
      ThreadUtil.safeSleep(1000L);
    }
  }

  public static void main(String[] args) {
    StartUI.startComms();
    SearchTest searchTest = new SearchTest();
    searchTest.search();
  }
}
