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

import java.io.FileNotFoundException;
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
  public AssetFileDescriptor openAssetFile( Uri uri, String mode ) throws FileNotFoundException
  {
    AssetManager assets = getContext().getAssets();
    String path = uri.getPath();

    // The asset path is the URI's path without its leading slash
    AssetFileDescriptor afd = null;
    try
    {
      // The path goes to openFd, which can open only assets stored uncompressed.
      afd = assets.openFd( path.substring( 1 ) );
   }
    catch( IOException e )
    {
      e.printStackTrace();
      throw new FileNotFoundException( e.getMessage() );
    }

    // When openFd fails, the stack trace is printed and the caller gets a FileNotFoundException.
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
