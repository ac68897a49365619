/*
 * Serves files bundled in the app's assets through a content provider, so other components can
 * open them by URI. Only openAssetFile does real work: it turns the URI into an asset path and
 * opens a descriptor from the AssetManager, while query, getType, insert, update and delete return
 * null or zero.
 */
package com.allevia.quran.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public class AssetsProvider extends ContentProvider
{
  @Override
  public boolean onCreate()
  {
    return false;
  }

  @Override
  public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
  {
    return null;
  }

  @Override
  public String getType( Uri uri )
  {
    return null;
  }

  @Override
  public Uri insert( Uri uri, ContentValues values )
  {
    return null;
  }

  @Override
  public int delete( Uri uri, String selection, String[] selectionArgs )
  {
    return 0;
  }

  @Override
  public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
  {
    return 0;
  }

  @Override
  public AssetFileDescriptor openAssetFile( Uri uri, String mode )
  {
    AssetManager assets = getContext().getAssets();
    String pathway = uri.toString();

    // The asset path is the URI with the authority stripped out
    AssetFileDescriptor afd = null;
    try
    {
      // Every occurrence of the authority text is removed from the full URI string, scheme
      // included, and the rest goes to openFd, which can open only assets stored uncompressed.
      afd = assets.openFd( pathway.replace( "com.allevia.khalifa.provider", "" ) );
   }
    catch( IOException e )
    {
      e.printStackTrace();
    }

    // When openFd fails, the stack trace is printed and null is returned to the caller.
    return afd;
  }


  @Override
  public Cursor query( @NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder, @Nullable CancellationSignal cancellationSignal )
  {
    // The base ContentProvider forwards this call to the five-argument query above, so it also
    // yields null.
    return super.query( uri, projection, selection, selectionArgs, sortOrder, cancellationSignal );
  }
}
