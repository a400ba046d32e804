/*
 * Sends and recognizes events on the default greenrobot EventBus. Each event is a Map whose key
 * names the kind of event and maps to true, and the refresh event also carries userType and grade
 * entries. Subscribers receive the map and call isRefreshModelList or isReceiveMsg to tell which
 * event it is. One shared instance is reached through getInstance.
 */
package com.almeto.model.utils;

import android.content.Context;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class EventBusHelper {
    public static final String EVENT_BUS_KEY_RECEIVE_MSG = "EVENT_BUS_KEY_RECEIVE_MSG";
    public static final String EVENT_BUS_KEY_REFRESH_MODEL_LIST = "EVENT_BUS_KEY_REFRESH_MODEL_LIST";

    static EventBusHelper instance = new EventBusHelper();

	/**
	 * 获得EventBusHelper的实例
	 * @return EventBusHelper类对象
	 */
	public static EventBusHelper getInstance(){
		return instance;
	}
	
	/**
	 * 注册EventBus
	 * @param context 上下文（Activity）
	 */
	public void registEventBus(Context context){
		// Registers the given object as a subscriber on the default bus; the object must declare
		// subscriber methods that EventBus recognizes for events to reach it.
		EventBus.getDefault().register(context);
	}
	
	/**
	 * 传递EventBus的消息,使EventBus类实例对象持有boolean值
	 * @param eventKey 键
	 */
	public void postBooleanTip(String eventKey){
		Map<String,Boolean> resultMap = new HashMap<String,Boolean>();
		resultMap.put(eventKey, true);
		new EventBus();
		// Delivery is by event class, so subscribers whose handler takes a Map receive this as
		// well as the other events posted here.
		EventBus.getDefault().post(resultMap);
	}
	
	/**
	 * Returns false for a null map or a missing key, and otherwise the stored value cast to
	 * Boolean. For example, a map posted by postReceiveMSg gives true for
	 * EVENT_BUS_KEY_RECEIVE_MSG and false for the refresh key.
	 */
	public boolean isAction(Map<String, Object> eventMap, String key) {
		boolean ret = false;
		if (eventMap != null) {
			//如果eventMap包含这个key，则查询
			if (eventMap.containsKey(key)) {
				ret = (Boolean) eventMap.get(key);
			}
		}

		return ret;
	}

    /**
     * 发送刷新ModelListAdapter适配器数据的消息
     * @param userType 用户等级
     * @param grade 模型等级
     */
    public void postRefreshModelList(int userType, int grade) {
        Map<String, Object>  map = new HashMap<String, Object>();
        map.put(EVENT_BUS_KEY_REFRESH_MODEL_LIST, true);
        // After isRefreshModelList returns true, receivers read these two entries from the same
        // map, boxed as Integer.
        map.put("userType", userType);
        map.put("grade", grade);
        EventBus.getDefault().post(map);
    }

    /**
     * 发送接收消息的消息
     */
    public void postReceiveMSg() {
        Map<String, Object>  map = new HashMap<String, Object>();
        map.put(EVENT_BUS_KEY_RECEIVE_MSG, true);
        EventBus.getDefault().post(map);
    }

    /**
     * 得到是否接收到改变ModelListAdapter的数据操作的消息
     * @param eventMap
     * @return 返回一个是否有活动的内容的boolean变量
     */
    public boolean isRefreshModelList(Map<String, Object> eventMap) {
        return isAction(eventMap, EVENT_BUS_KEY_REFRESH_MODEL_LIST);
    }

    /**
     * 得到是否接收到消息的操作
     * @param eventMap
     * @return 返回一个是否有活动的内容的boolean变量
     */
    public boolean isReceiveMsg(Map<String, Object> eventMap) {
        return isAction(eventMap, EVENT_BUS_KEY_RECEIVE_MSG);
    }
}
