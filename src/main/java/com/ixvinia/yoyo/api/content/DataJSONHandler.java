/*
 * Turns server JSON text into paged list messages for animations and animation categories, and
 * checks each message's success flag. Both parse methods take the same path. JSONMessageUtil
 * builds the typed object. A JSON syntax error becomes a ToastException with the localized
 * data-format error text. A message that reports failure becomes a ServerException carrying its
 * code and text.
 */
package com.ixvinia.yoyo.api.content;

import com.ixvinia.yoyo.R;
import com.ixvinia.yoyo.api.exception.ServerException;
import com.ixvinia.yoyo.api.exception.ToastException;
import com.ixvinia.yoyo.api.json.JSONMessageUtil;
import com.ixvinia.yoyo.api.server.beans.DataListMessageWithPage;
import com.ixvinia.yoyo.api.server.beans.MYAnimationCategoryV2;
import com.ixvinia.yoyo.api.server.beans.MYAnimationV3;
import com.ixvinia.yoyo.api.util.ResouceUtil;
import com.google.gson.JsonSyntaxException;

/*
 * Data JSON
 * 1、实现将json数据转换为定义好的javaBean中，并校验server返回的消息合法性。
 * 
 * */
public class DataJSONHandler {
	
	/**
	 * Gives JSONMessageUtil.parse a concrete class to target, with MYAnimationV3 as the list
	 * element type.
	 */
	public static class AnimationDataListMessageWithPage extends DataListMessageWithPage<MYAnimationV3>{
	    
	    public AnimationDataListMessageWithPage(int code, boolean hasNextPage) {
	        super(code, hasNextPage);
	    }

	}
	
	public static AnimationDataListMessageWithPage parseGetAnimationDataFromJSON(String jsonStr) throws ServerException, ToastException{
    
	    AnimationDataListMessageWithPage message = null;
        try{
        	// The cast relies on parse returning an instance of the class it is given.
        	message = (AnimationDataListMessageWithPage)JSONMessageUtil.parse(jsonStr, AnimationDataListMessageWithPage.class);
        }catch(JsonSyntaxException e){
        	throw new ToastException(ResouceUtil.loadStringById(R.string.err_msg_data_format_err));
        }
        
        // A null result skips the success check and is returned as null, so callers must handle
        // null as well as both exceptions.
        if (message != null) {
            if (!message.isSuccess()) {
                throw new ServerException(message.getCode(), message.getMsg());
            }
        }
        return message;
    }
    
    public static final class GetAnimationCategoryDataMessage extends DataListMessageWithPage<MYAnimationCategoryV2>{
       public GetAnimationCategoryDataMessage(int pageIndex, boolean hasNextPage) {
            super(pageIndex, hasNextPage);
        }
    }
    
    /**
     * Follows the same steps as the animation parser, only with the category message class and
     * MYAnimationCategoryV2 elements.
     */
    public static GetAnimationCategoryDataMessage parseGetAnimationCategoryDataFromJSON(String jsonStr) throws ServerException, ToastException{
	    
        GetAnimationCategoryDataMessage message = null;
        try{
        	message = (GetAnimationCategoryDataMessage)JSONMessageUtil.parse(jsonStr, GetAnimationCategoryDataMessage.class);
        }catch(JsonSyntaxException e){
        	throw new ToastException(ResouceUtil.loadStringById(R.string.err_msg_data_format_err));
        }
        
        if (message != null) {
            if (!message.isSuccess()) {
                throw new ServerException(message.getCode(), message.getMsg());
            }
        }
        return message;
    }
}
