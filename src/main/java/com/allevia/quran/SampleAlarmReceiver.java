/*
 * Receives a broadcast and asks DownloaderClientMarshaller.startDownloadServiceIfRequired, with
 * d.class as the service class, to start a download service if one is needed. Each
 * IllegalStateException leads straight to an identical retry in the next nested catch, with no
 * delay, for up to 20 attempts. The 21st attempt calls startForeground with
 * SampleDownloaderService_1 on Android 12 (API level S) and newer, and the usual call on older
 * versions. A NameNotFoundException at any level is printed and ends the attempts, as does the
 * last failure.
 */
package com.allevia.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.solravia.data.google.d;

public class SampleAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
                try {
					// Attempt 1 of 21; a NameNotFoundException here ends everything, since only
					// IllegalStateException leads to a retry.
					DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}catch (IllegalStateException e) {
                    try {
                        // Attempt 2, reached only after one IllegalStateException.
                        DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IllegalStateException e1) {
                        try {
                            // Attempt 3; the context, intent and class passed are the same in
                            // every attempt.
                            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                        } catch (PackageManager.NameNotFoundException e2) {
                            e2.printStackTrace();
                        } catch (IllegalStateException e2) {
                            try {
                                DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                            } catch (PackageManager.NameNotFoundException e3) {
                                e3.printStackTrace();
                            } catch (IllegalStateException e3) {
                                try {
                                    // Attempt 5, after four IllegalStateExceptions in a row.
                                    DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                                } catch (PackageManager.NameNotFoundException e4) {
                                    e4.printStackTrace();
                                } catch (IllegalStateException e4) {
                                    try {
                                        DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                                    } catch (PackageManager.NameNotFoundException e5) {
                                        e5.printStackTrace();
                                    } catch (IllegalStateException e5) {
                                        try {
                                            // Attempt 7; retries happen back to back on the thread
                                            // running onReceive.
                                            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                                        } catch (PackageManager.NameNotFoundException e6) {
                                            e6.printStackTrace();
                                        } catch (IllegalStateException e6) {
                                            try {
                                                DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                                            } catch (PackageManager.NameNotFoundException e7) {
                                                e7.printStackTrace();
                                            } catch (IllegalStateException e7) {
                                                try {
                                                    // Attempt 9; each level catches
                                                    // NameNotFoundException separately and stops there.
                                                    DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                                                } catch (PackageManager.NameNotFoundException e8) {
                                                    e8.printStackTrace();
                                                } catch (IllegalStateException e8) {
                                                    try {
                                                        DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                                                    } catch (PackageManager.NameNotFoundException e9) {
                                                        e9.printStackTrace();
                                                    } catch (IllegalStateException e9) {
                                                        try {
                                                            // Attempt 11 of 21.
                                                            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                                                        } catch (PackageManager.NameNotFoundException e10) {
                                                            e10.printStackTrace();
                                                        } catch (IllegalStateException e10) {
                                                            try {
                                                                DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                                                            } catch (PackageManager.NameNotFoundException e11) {
                                                                e11.printStackTrace();
                                                            } catch (IllegalStateException e11) {
                                                                try {
                                                                    // Attempt 13; the nesting depth equals the number of
                                                                    // failures so far.
                                                                    DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                                                                } catch (PackageManager.NameNotFoundException e12) {
                                                                    e12.printStackTrace();
                                                                } catch (IllegalStateException e12) {
                                                                    try {
                                                                        DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                                                                    } catch (PackageManager.NameNotFoundException e13) {
                                                                        e13.printStackTrace();
                                                                    } catch (IllegalStateException e13) {
                                                                        try {
                                                                            // Attempt 15 of 21.
                                                                            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                                                                        } catch (PackageManager.NameNotFoundException e14) {
                                                                            e14.printStackTrace();
                                                                        } catch (IllegalStateException e14) {
                                                                            try {
                                                                                DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                                                                            } catch (PackageManager.NameNotFoundException e15) {
                                                                                e15.printStackTrace();
                                                                            } catch (IllegalStateException e15) {
                                                                                try {
                                                                                    // Attempt 17; four more plain retries remain before
                                                                                    // the version check.
                                                                                    DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                                                                                } catch (PackageManager.NameNotFoundException e16) {
                                                                                    e16.printStackTrace();
                                                                                } catch (IllegalStateException e16) {
                                                                                    try {
                                                                                        DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
                                                                                    } catch (PackageManager.NameNotFoundException e17) {
                                                                                        e17.printStackTrace();
                                                                                    } catch (IllegalStateException e17) {
																						try {
																							// Attempt 19 of 21.
																							DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
																						} catch (PackageManager.NameNotFoundException e18) {
																							e18.printStackTrace();
																						} catch (IllegalStateException e18) {
																							try {
																								// Attempt 20, the last that is the same on every
																								// Android version.
																								DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
																							} catch (PackageManager.NameNotFoundException e19) {
																								e19.printStackTrace();
																							} catch (IllegalStateException e19) {
																								try {
																									// Attempt 21: Build.VERSION_CODES.S is Android 12
																									// (API 31); those devices use startForeground with
																									// SampleDownloaderService_1, older ones repeat the
																									// usual call with d.class.
																									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
																										DownloaderClientMarshaller.startForeground(context, intent, SampleDownloaderService_1.class);
																									} else {
																										DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, d.class);
																									}
																								} catch (PackageManager.NameNotFoundException | IllegalStateException e20) {
																									// Final failure of either kind is only printed; the
																									// receiver returns without starting anything.
																									e20.printStackTrace();
																								}
																							}
																						}
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        }

}
