/*
 * Holds the outcome of a server call, parsed from a JSON response: an error name, code and
 * description, plus a success flag and text. parse sets each field only when its key is present
 * and not null. OK reports the success flag.
 */
package com.rentavel.app.bean;

import com.rentavel.app.AppException;
import com.rentavel.app.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Result extends Base{
	
	private final static String Tag = "Result";
	
	private String error = "";
	
	private int error_code = 0;
	
	private String error_description = "";
	
	/**
	 * Stays false unless the response carries a true result, so empty or unparsed responses read
	 * as failure through OK.
	 */
	private boolean result = false;
	
	private String result_text = "";
	
	public boolean OK(){
		return isResult();
	}

	public static boolean isNull(JSONObject json , String key) {
		boolean isnull = false;
		try {
			if ( json.getString(key).equalsIgnoreCase("null")) {
				isnull = true;
			}
		} catch (JSONException e){

		}
		return isnull;
	}
	
	/**
	 * Null or empty text returns a Result with all defaults. Malformed JSON is logged and rethrown
	 * as AppException.
	 */
	public static Result parse(String json) throws AppException {
		try {
			Result res = new Result();
			if (json != null) {
				if (!json.equals("")) {
					
					JSONObject jo = new JSONObject(json);
					if (jo.has("error")&&!isNull(jo,"error")) {
						String error = jo.getString("error");
						res.setError(error);
					}
					if (jo.has("error_code")&&!isNull(jo,"error_code")) {
						int error_code = jo.getInt("error_code");
						res.setError_code(error_code);
					}
					if (jo.has("error_description")&&!isNull(jo,"error_description")) {
						String error_description = jo.getString("error_description");
						res.setError_description(error_description);
					}if (jo.has("result")&&!isNull(jo,"result")) {
						boolean result = jo.getBoolean("result");
						res.setResult(result);
					}if (jo.has("result_text")&&!isNull(jo,"result_text")) {
						String result_text = jo.getString("result_text");
						res.setResult_text(result_text);
					}
					
					// When both newFilePath and newFileName are present, their concatenation
					// replaces result_text, so "/voice/" and "a.amr" give "/voice/a.amr". With
					// only the path, result_text keeps its parsed value.
					if (jo.has("newFilePath")&&!isNull(jo,"newFilePath")) {
						String newFilePath = jo.getString("newFilePath");
						
						if (jo.has("newFileName")&&!isNull(jo,"newFileName")) {
							String newFileName = jo.getString("newFileName");
							
							String url = newFilePath+newFileName;
							res.setResult_text(url);
						}
					}
				}
			}
			return res;
		} catch (JSONException e) {
			LogUtil.e(Tag,e.toString());
			throw AppException.json(e);
		}
	}

	
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public String getError_description() {
		return error_description;
	}

	public void setError_description(String error_description) {
		this.error_description = error_description;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getResult_text() {
		return result_text;
	}

	public void setResult_text(String result_text) {
		this.result_text = result_text;
	}

	@Override
	public String toString() {
		// Two blocks, each opened by a dashed separator line, one for the error fields and one for
		// the result fields.
		String _error = "\n----------------------------------------\nerror:"+error+",error_code:"+error_code+"\n error_description:"+error_description;
		String _result = "\n----------------------------------------\nresult:"+result+",result_text:"+result_text;
		return _error+_result;
	}
	
	

}
