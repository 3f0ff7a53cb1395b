/*
 * Converts objects to and from Java serialization bytes; failures are logged and yield null
 * instead of an exception.
 */
package com.obledor.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class Serializer {
 
 public static byte[] serializeObject(Object o){
  
  byte[] bytes=null;
  ByteArrayOutputStream bos = new ByteArrayOutputStream();
  try{
   ObjectOutput out = new ObjectOutputStream(bos);
   out.writeObject(o);
   // Closing before toByteArray flushes the stream's buffered data into bos; reading the bytes
   // earlier could miss some of them.
   out.close(); 
   bytes = bos.toByteArray();
   bos.close();
  }catch(IOException ioe){
   // A non-serializable object ends up here as an IOException, so null is returned.
   Log.e("serializeObject", "error", ioe);
  }
  return bytes;
 }
 
 public static Object deserializeObject(byte[] b){  
  Object object = null;
  try{
   ByteArrayInputStream byteArray = new ByteArrayInputStream(b);
   ObjectInputStream in = new ObjectInputStream(byteArray);
   object = in.readObject();
   in.close();
  }catch(ClassNotFoundException cnfe){
   Log.e("deserializeObject", "class not found error", cnfe);  
  }catch(EOFException eofe){
   Log.e("deserializeObject", "eof error", eofe);  
  }catch(IOException ioe){
   Log.e("deserializeObject", "io error", ioe);  
  }
  return object;
 }
 

}
