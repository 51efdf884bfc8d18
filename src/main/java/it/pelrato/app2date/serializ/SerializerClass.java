package it.pelrato.app2date.serializ;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/** This class serializes/de serializes objects to and from byte arrays. */
public class SerializerClass
{
	private static final String TAG = "SerializerClass";

	/** this method serializes object to bytearray.
	 * <br/>
	 * Note : class of object must implement Serializable.*/
	public static byte[] serializeObject( Object o )
	{
		// Returns null when writing fails, so callers must check for null before storing the
		// result.
		byte[] buf = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(o);
			// Closing flushes the bytes that ObjectOutputStream still holds in its buffer; calling
			// toByteArray before this could return an incomplete stream.
			out.close();

			// Get the bytes of the serialized object
			buf = bos.toByteArray();
		}
		catch (Throwable ex)
		{
		    Log.e(TAG, "Failed to serialize: " + o.toString() + ", because of: " + ex.getMessage());
		    ex.printStackTrace();
		}

		return buf;
	}

	/** this method deserializes from array of bytes to object.*/
	public static Object deserializeObject(final byte[] b)
	{
		Object o = null;
		// Null input yields null without logging, the same result as a failed read.
		if (b == null)
		    return o;
	    try
	    {
	        final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
	        o = in.readObject();
	        in.close();
	    }
	    catch(ClassNotFoundException cnfe)
	    {
	        Log.e("deserializeObject", "class not found error", cnfe);
	    }
	    catch(IOException ioe)
	    {
	        Log.e("deserializeObject", "io error", ioe);
	    }

	    return o;
	}
}
// class SerializerClass
