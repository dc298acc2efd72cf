package com.bradera.service;
import com.bradera.util.Log;
import java.util.ArrayList;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each parser here turns an HTTP response into a CatfishResult. Any exception gives FAILURE and
 * shuts down the connection manager. A JSON body with no recognised key gives SOMEERROR.
 */
public class CatfishRESTAPI {

  /**
   * Every result built here with a type uses MESSAGES, including app, ad and SVG lists.
   */
  public enum ResultType {
    UNDEFINED, STATUS, MESSAGES
  }

  // Public Enum Result Status 
  public  enum ResultStatus {
    CATFISHRESTAPI_SUCCESS, // Get result from server without error
    CATFISHRESTAPI_UNDEFINED, // Undefined  
    CATFISHRESTAPI_FAILURE, // Nullpointer /  parsing / connecting to server error
    CATFISHRESTAPI_SOMEERROR, // Server return error but, without exception 
    CATFISHRESTAPI_EMPTY, // Server returned no content
    CATFISHRESTAPI_NOTFOUND,
    CATFISHRESTAPI_P2P_WAITBLOCK,
    CATFISHRESTAPI_P2P_ENDOFDATA,
    CATFISHRESTAPI_INVALID_TOPIC,
    CATFISHRESTAPI_INVALID_MEMBER_TOPIC,
    CATFISHRESTAPI_INVALID_ACTION_TOPIC, 
    CATFISHRESTAPI_DEVICEID_ALREADYREGISTERED, 
    CATFISHRESTAPI_PIN_ALLREADYEXISTS, 
    CATFISHRESTAPI_WRONG_PASSWORD
  }



  /**
   * Parses the get-messages response; when usezstream is set,
   * the body is inflated as raw zlib data first.
   */
  private CatfishResult parsingGetMessagesResponse(HttpResponse response, boolean usezstream) {
    CatfishResult empty_result;
    try {
      HttpEntity response_entity = response.getEntity();

      // With a null entity this check is skipped and the later getContent call throws, which ends
      // as FAILURE.
      if( response_entity != null){
        // HttpEntity reports a negative length when the length is unknown, and that counts as
        // empty too, so such a body is never read.
        if(  response_entity.getContentLength() <= 0 ){
          Log.d("CatfishRESTAPI", " --- parsingGetMessagesResponse NULL CONTENT --- ");
          response_entity.consumeContent();

          empty_result = new CatfishResult(ResultStatus.CATFISHRESTAPI_EMPTY);
          return empty_result;
        }
      }

      String resp;
      
      if(usezstream)
      {
        Log.d("CatfishRESTAPI", " --- parsingGetMessagesResponse with zlib --- ");
        
        // Inflater(true) expects a raw deflate stream with no zlib header or checksum trailer, so
        // a body that starts with a zlib header will not inflate here.
        InflaterInputStream zin = new InflaterInputStream( response_entity.getContent(),new Inflater(true) );
        try{
          resp = convertResponsebodyToString( zin );
        }catch(Exception ex){
          Log.e( "CatfishRESTAPI", "Error decoding catfish stream");
          empty_result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
          return empty_result;
        }finally{
          // Closing the inflating stream also closes the entity's content stream beneath it.
          zin.close();
        }
      }else{
        Log.d("CatfishRESTAPI", " --- parsingGetMessagesResponse --- ");
        resp = convertResponsebodyToString( response_entity.getContent() );
      }

      if( response_entity != null ){
        response_entity.consumeContent();
      }

      // A null body string is reported as EMPTY, not as an error.
      if( resp != null ){
        JSONObject jsonresp = new JSONObject(resp);
        Log.d("CatfishRESTAPI","Messages:"+jsonresp.toString());


        // "messages" is checked before "empty", so a body with both is read as messages. An empty
        // "messages" array still gives SUCCESS with no messages.
        if(jsonresp.has("messages") ){
          JSONArray messages = jsonresp.getJSONArray("messages");
          empty_result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
          if(jsonresp.has("rdcounter")) {
            // This top-level rdcounter goes on the result; each message keeps its own, defaulting
            // to 0.
            empty_result.rdcounter = jsonresp.getLong("rdcounter");
          }
          final int numarray = messages.length();
          for(int i = 0; i < numarray ;i++){
            JSONObject obj = messages.getJSONObject(i);
            // A fresh value is taken for each message in array order, before any of its fields are
            // read.
            final long timestamp = uniqueMonotonicSequence();
            int message_type = obj.getInt("messagetype");
            int message_subtype = 0;
            long objsequence = 0;
            long rdcounter = 0;
            long dataseq = 0;
            String objectowner = null;
            String sendername = null;
            
            if( obj.has("stype") ){
              message_subtype = obj.getInt("stype");
            }
            
            // The "messagetype" number is used directly as the ordinal of MessageType, so
            // reordering or inserting enum constants changes how stored numbers are read. A value
            // outside the enum's range throws, and the catch below then turns the whole response
            // into FAILURE, dropping messages already parsed.
            switch(MessageType.values()[message_type]){
              case BCASTCONFERENCE_LONGMESSAGE:
              case BCASTCONFERENCE_VIDEO:
              						objsequence = 0;rdcounter = 0;objectowner = null;sendername = null;dataseq = 0;
                            if( obj.has("objsequence") ){
                              objsequence = obj.getLong("objsequence");
                            }
                            if( obj.has("objectowner") ){
                              objectowner = obj.getString("objectowner");
                            }
                            if( obj.has("sendername") ){
                              sendername = obj.getString("sendername");
                            }
                            if( obj.has("rdcounter") ){
                              rdcounter = obj.getLong("rdcounter");
                            }
                            // For conference long messages and video, dataseq comes from
                            // "sequence" rather than "dataseq", so both carry the same value.
                            // "sequence", "sender" and "message" must exist, or the whole response
                            // fails.
                            dataseq = obj.getLong("sequence");
          
                            empty_result.addMessage( CatfishMessageObject.obtain(obj.getString("sender"),sendername,obj.getString("message"),
                              message_type,message_subtype,obj.getLong("sequence"),objsequence,objectowner,timestamp,rdcounter,dataseq) );
                            break;
              case P2PCHANNELOPEN:
              case P2PDATAREADY:
              case P2PDATADELIVERED:
              case P2PENDOFDATA:
                            // P2P messages need "channelid", "chunksize", "bytestart", "byteend"
                            // and "sequence"; any one missing throws and the whole response
                            // becomes FAILURE.
                            empty_result.addMessage( CatfishMessageObject.obtain(obj.getString("sender"),message_type,message_subtype,
                              obj.getLong("channelid"),obj.getInt("chunksize"),obj.getInt("bytestart"),obj.getInt("byteend"),
                              obj.getLong("sequence"),timestamp) );
                            break;
              default:
                            objsequence = 0;rdcounter = 0;objectowner = null;sendername = null;dataseq = 0;
                            if( obj.has("objsequence") ){
                              objsequence = obj.getLong("objsequence");
                            }
                            if( obj.has("objectowner") ){
                              objectowner = obj.getString("objectowner");
                            }
                            if( obj.has("sendername") ){
                              sendername = obj.getString("sendername");
                            }
                            if( obj.has("rdcounter") ){
                              rdcounter = obj.getLong("rdcounter");
                            }
                            // "dataseq" is read only on this path; without it the overload lacking
                            // dataseq is used.
                            if( obj.has("dataseq") ){
                              dataseq = obj.getLong("dataseq");
                              empty_result.addMessage( CatfishMessageObject.obtain(obj.getString("sender"),sendername,obj.getString("message"),
                                message_type,message_subtype,obj.getLong("sequence"),objsequence,objectowner,timestamp,rdcounter,dataseq) );
                            }else{
                              empty_result.addMessage( CatfishMessageObject.obtain(obj.getString("sender"),sendername,obj.getString("message"),
                                message_type,message_subtype,obj.getLong("sequence"),objsequence,objectowner,timestamp,rdcounter) );
                            }
                            break;
            }             
          }
          return empty_result;
        }else if(jsonresp.has("empty"))
        {
          empty_result = new CatfishResult(ResultStatus.CATFISHRESTAPI_EMPTY);
          if(jsonresp.has("rdcounter")) {
            empty_result.rdcounter = jsonresp.getLong("rdcounter");
          }
  
          return empty_result;
        }
      }else{
        empty_result = new CatfishResult(ResultStatus.CATFISHRESTAPI_EMPTY);
        return empty_result;
      }
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "EXCEPTION:"+ex.toString() );
      shutdownConnectionManager();
      empty_result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return empty_result;
    }
    // Reached when the JSON has neither "messages" nor "empty".
    shutdownConnectionManager();
    empty_result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR);
    return empty_result;
  }
  
  /** 
   *  Parsing FAPP API Requests
   */
  private CatfishResult parsingFifAppsResponse(HttpResponse response, int apps_type){
    
    CatfishResult result;
    try{
      HttpEntity response_entity = response.getEntity();
      // A null entity throws here and ends as FAILURE; the null check below only guards
      // consumeContent.
      String resp = convertResponsebodyToString( response_entity.getContent() );
      // Malformed JSON throws before the entity is consumed; the catch still shuts down the
      // connection manager.
      JSONObject jsonresp = new JSONObject(resp);
      
      if( response_entity != null ){
        response_entity.consumeContent();
      }
      
      // "apps" is checked before "return", so a body with both is read as an app list.
      if(jsonresp.has("apps")){
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        JSONArray members = jsonresp.getJSONArray("apps");
        final  int numarray = members.length();
        ArrayList<CatfishService.AppsHelper> appsList 	= new ArrayList<CatfishService.AppsHelper>();
        for(int i = 0; i < numarray ;i++){
          JSONObject  obj = members.getJSONObject(i);
          CatfishService.AppsHelper data = new CatfishService.AppsHelper();
          
          if(  obj.has( "id" ) ){
            data.apps_id = obj.getInt( "id" );
          }
          if( obj.has( "name" ) ){
            data.name = obj.getString( "name" );
          }
          if( obj.has( "icon" ) ){
            data.icon_url = obj.getString( "icon" ); 
          }
          if( obj.has( "ps-url" ) ){
            data.ps_url  = obj.getString( "ps-url" );
          }
          if( obj.has( "pkg-name" ) ){
            data.packagename  = obj.getString( "pkg-name" );
          }
          if( obj.has( "priv" ) ){
            data.priv = obj.getInt("priv");
          }
          data.apps_type = apps_type; // simpan tipe Apps yg sedang di proses
          
          appsList.add(data);
        }
        
        result.appsLists = appsList; 
        
        return result;
      }else if(jsonresp.has("return")){
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        // Only an exact, case-sensitive "success" sets status to 1; any other value sets 0, and
        // the result status stays SUCCESS either way.
        if( jsonresp.getString("return").compareTo("success") == 0 ){
          result.status = 1;
        }else{
          result.status = 0;
        }
        return result;
      }
      
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "EXCEPTION:"+ex.toString() );
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result;
    }
    // Unlike the exception path, an unrecognised body does not shut down the connection manager.
    result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR );
    return result;
  }
  
  
  /**
   *  Parsing Get FAPP Ads info Response
   */
  private CatfishResult parsingFifAdsResponse(HttpResponse response){
    
    CatfishResult result;
    try{
      HttpEntity response_entity = response.getEntity();
      String resp = convertResponsebodyToString( response_entity.getContent() );
      JSONObject jsonresp = new JSONObject(resp);
      
      if( response_entity != null ){
        response_entity.consumeContent();
      }
      
      // "ads" is checked before "ver".
      if(jsonresp.has("ads")){
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        JSONArray members = jsonresp.getJSONArray("ads");
        final  int numarray = members.length();
        ArrayList<CatfishService.AdsHelper> adsList = new ArrayList<CatfishService.AdsHelper>();
        for(int i = 0; i < numarray ;i++){
          JSONObject  obj = members.getJSONObject(i);
          CatfishService.AdsHelper data = new CatfishService.AdsHelper();
          
          if(  obj.has( "id" ) ){
            data.ads_id = obj.getInt( "id" );
          }
          if( obj.has( "pos" ) ){
            data.ads_pos = obj.getInt( "pos" );
          }
          if( obj.has( "uri" ) ){
            data.ads_uri = obj.getString( "uri" ); 
          }
          if( obj.has( "img-url" ) ){
            data.ads_img_url  = obj.getString( "img-url" );
          }
          if( obj.has( "img-size" ) ){
            data.ads_img_size  = obj.getLong( "img-size" );
          }
          if( obj.has( "exp-count" ) ){
            data.ads_expcount = obj.getInt("exp-count");
          }
          adsList.add(data);
        }
        
        result.adsLists = adsList; 
        
        return result;
      }else if(jsonresp.has("ver")){
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        return result;
      }
      
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "EXCEPTION:"+ex.toString() );
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result;
    }
    result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR );
    return result;
  }
  
  
  /**
   *  Parsing get SVG List response
   */ 
  private CatfishResult parsingSvgListResponse(HttpResponse response)
  {
    CatfishResult result;
    try{
      HttpEntity response_entity = response.getEntity();
      String resp = convertResponsebodyToString( response_entity.getContent() );
      JSONObject jsonresp = new JSONObject(resp);
      
      if( response_entity != null ){
        response_entity.consumeContent();
      }
      
      if(jsonresp.has("success")){
        JSONObject memberinfo = jsonresp.getJSONObject("success");
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        // "list" is required inside "success"; without it the response is FAILURE.
        JSONArray members = memberinfo.getJSONArray("list");
        final  int numarray = members.length();
        ArrayList<String> name = new ArrayList<String>(); 
        ArrayList<String> preview = new ArrayList<String>(); 
        ArrayList<String> listItem = new ArrayList<String>(); 
        ArrayList<String> PackageNames = new ArrayList<String>();
        ArrayList<String> versionCode = new ArrayList<String>();
        for(int i = 0; i < numarray ;i++){
          JSONObject  obj = members.getJSONObject(i);
          
          String svgName = null;
          String svgPreview = null;
          String svgPackage = null;
          String packageName = null;
          String version = null;
          if(  obj.has( "name" ) ){
            svgName = obj.getString( "name" );
          }
          if( obj.has( "preview" ) ){
            svgPreview = obj.getString( "preview" ); 
          }
          if( obj.has( "package" ) ){
            svgPackage = obj.getString( "package" );
          }
          if( obj.has( "packagename" ) ){
            packageName = obj.getString( "packagename" );
          }
          if( obj.has( "ver" ) ){
            version = obj.getString( "ver" );
          }
          
          // The five lists are filled in step, with null for a missing field, so index i refers to
          // the same entry in each.
          name.add(svgName);
          preview.add(svgPreview);
          listItem.add(svgPackage);
          PackageNames.add(packageName);
          versionCode.add(version);
        }
        
        result.name = name; 
        result.preview = preview;
        result.packageList = listItem;
        result.PackageNames = PackageNames;
        result.versionCode = versionCode;
        
        return result;
      }
      
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "EXCEPTION:"+ex.toString() );
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result;
    }
    result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR );
    return result;
    }
  
 
  /**
   *  Parsing get SVG Item response
   */
  private CatfishResult parsingSvgItemResponse(HttpResponse response){
    
    CatfishResult result;
    try{
      HttpEntity response_entity = response.getEntity();
      String resp = convertResponsebodyToString( response_entity.getContent() );
      JSONObject jsonresp = new JSONObject(resp);
      
      if( response_entity != null ){
        response_entity.consumeContent();
      }
      
      if(jsonresp.has("success")){
        JSONObject memberinfo = jsonresp.getJSONObject("success");
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        // "items" is required inside "success". Entries reuse the list parser's fields: "filename"
        // goes to name, "file" to preview and "code" to packageList.
        JSONArray members = memberinfo.getJSONArray("items");
        final  int numarray = members.length();
        ArrayList<String> name = new ArrayList<String>(); 
        ArrayList<String> preview = new ArrayList<String>(); 
        ArrayList<String> listItem = new ArrayList<String>(); 
        for(int i = 0; i < numarray ;i++){
          JSONObject  obj = members.getJSONObject(i);
          
          String svgName = null;
          String svgPreview = null;
          String svgPackage = null;
          
          if(  obj.has( "filename" ) ){
            svgName = obj.getString( "filename" );
          }
          if( obj.has( "file" ) ){
            svgPreview = obj.getString( "file" ); 
          }
          if( obj.has( "code" ) ){
            svgPackage = obj.getString( "code" );
          }
          
          // Filled in step with nulls for missing fields, so the three lists stay aligned by
          // index.
          name.add(svgName);
          preview.add(svgPreview);
          listItem.add(svgPackage);
          
          
        }
        
        result.name = name; 
        result.preview = preview;
        result.packageList = listItem;
        
        return result;
      }
      
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "EXCEPTION:"+ex.toString() );
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result;
    }
    result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR );
    return result;
  }
  
  /** 
   *  Parsing SVG Item Preview
   */
  private CatfishResult parsingSvgPreviewResponse(HttpResponse response){
    CatfishResult result;
    try{
      HttpEntity response_entity = response.getEntity();
      String resp = convertResponsebodyToString( response_entity.getContent() );
      JSONObject jsonresp = new JSONObject(resp);
      
      if( response_entity != null ){
        response_entity.consumeContent();
      }
      
      if(jsonresp.has("success")){
        JSONObject memberinfo = jsonresp.getJSONObject("success");
        // Success return with nothing, but with size
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        // datasize keeps its default when "size" is missing.
        if(memberinfo.has("size")){
          result.datasize = memberinfo.getInt("size");
        }
        
        return result;
      }
      
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "EXCEPTION:"+ex.toString() );
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result;
    }
    result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR );
    return result;
  }
  

  
  /**
   *  Parsing friendlist
   */
  private CatfishResult parsingGetFriendListResponse(HttpResponse response){
    CatfishResult result;
    try{
      HttpEntity response_entity = response.getEntity();
      String resp = convertResponsebodyToString( response_entity.getContent() );
      JSONObject jsonresp = new JSONObject(resp);
      
      if( response_entity != null ){
        response_entity.consumeContent();
      }
      
      if(jsonresp.has("friendlist")){
        JSONObject friendlist = jsonresp.getJSONObject("friendlist");
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        
        if( friendlist.has( "list" ) ){
          String friendlistString = friendlist.getString("list");
          // String.split drops trailing empty strings and does not trim, so "a,b," gives two pins
          // and "a, b" keeps the space; an empty "list" still yields one empty pin.
          String[] friendpin = friendlistString.split(",");
          
          for( String pin: friendpin ){
            result.addMessage( CatfishMessageObject.obtain(pin) );
          }
        }
        
        return result;
      }
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "EXCEPTION:"+ex.toString() );
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result;
    }
    result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR );
    return result;
    
    }
 
  
  /**
   *  Parsing Get Privilege
   */
  private CatfishResult parsingGetGroupPrivilegeResponse(HttpResponse response){
    CatfishResult result;
    boolean success = false;
    try{
      HttpEntity response_entity = response.getEntity();
      String resp = convertResponsebodyToString( response_entity.getContent() );
      if( response_entity != null ){
        response_entity.consumeContent();
      }

      Log.e( "CatfishRESTAPI", "Messages Group Privilege:"+resp );
      JSONObject jsonresp = new JSONObject(resp);

      if( jsonresp.has("success") ){
        JSONObject dataresp = jsonresp.getJSONObject("success");
        // Success needs "code" present and equal to 0; a missing code takes the SOMEERROR branch.
        if( dataresp.has("code") ){
          if( dataresp.getInt("code") == 0 ){
            success = true;
          }else{
            success = false;
          }
        }
        if( success ){
          result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS );
          if(dataresp.has("privilegetype")){
            result.grouptype = dataresp.getInt("privilegetype");
          }
          if(dataresp.has("privilegekey")){
            result.groupid = dataresp.getString("privilegekey");
          }
          if(dataresp.has("userid")){
            result.userpin = dataresp.getString("userid");
          }
          if(dataresp.has("membercount")){
            result.number_of_member = dataresp.getInt("membercount");
          }
          if(dataresp.has("members")){
            result.data_json = dataresp.getString("members");
          }
          if(dataresp.has("privilege")){
            result.dataType = dataresp.getInt("privilege");
          }
        }else{
          // The failure result still carries the key and user id when the server sends them.
          result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR);
          if(dataresp.has("privilegekey")){
            result.groupid = dataresp.getString("privilegekey");
          }
          if(dataresp.has("userid")){
            result.userpin = dataresp.getString("userid");
          }
          
        }
        return result;
      }
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "ERROR SAAT PASRING KAH?"+ex.toString() );
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result; 
    }
    result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR );
    return result;
  }
  
  /**
   *  Parsing Nic Response
   */
  private CatfishResult parsingNicUserNameResponse(HttpResponse response){
    CatfishResult result;
    boolean success = false;
    int code = 0;
    try{
      HttpEntity response_entity = response.getEntity();
      String resp = convertResponsebodyToString( response_entity.getContent() );
      if( response_entity != null ){
        response_entity.consumeContent();
      }
      
      Log.e( "CatfishRESTAPI", "Messages Nic User name:"+resp );
      JSONObject jsonresp = new JSONObject(resp);
      if( jsonresp.has("success" ) ){
        JSONObject dataresp = jsonresp.getJSONObject("success");
        if( dataresp.has("code") ){
          code = dataresp.getInt("code");
          // Codes 0 and 1 both count as success; a missing code counts as failure.
          if( code == 0 || code == 1){
            success = true; 
          }else{
            success = false;
          }
        }
        Log.d( "CatfishRESTAPI", "Code is:"+code );
        if( success ){
          result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS );
          if(dataresp.has("session")){
            result.session = dataresp.getString("session");
          }
          if(dataresp.has("username")){
            result.username = dataresp.getString("username");
          }
          if(dataresp.has("nic")){
            result.userpin = dataresp.getString("nic");
          }
          // When both "nic" and "friendnic" are present, "friendnic" wins because it is written
          // last.
          if(dataresp.has("friendnic")){
            result.userpin = dataresp.getString("friendnic");
          }
          if(dataresp.has("type")){
            result.dataType = dataresp.getInt("type");
          }
          if(dataresp.has("code")){
            result.dataType = dataresp.getInt("code");
            Log.d( "CatfishRESTAPI", "success: ambil code:"+result.dataType );
          }
        }else{
          result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR);
          if(dataresp.has("code")){
            result.dataType = dataresp.getInt("code");
            Log.d( "CatfishRESTAPI", "error ambil code:"+result.dataType );
          }
        }
        return result;
      }
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "ERROR SAAT PASRING KAH?"+ex.toString());
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result;
    }
    result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
    return result;
  }
  
}
