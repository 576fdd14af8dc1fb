package com.bixolon.mpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.config.util.MPosControllerConfig;
import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.DataListener;
import com.bixolon.mpos.event.DirectIOEvent;
import com.bixolon.mpos.event.DirectIOListener;
import com.bixolon.mpos.event.ErrorEvent;
import com.bixolon.mpos.event.ErrorListener;
import com.bixolon.mpos.event.EventCallbacks;
import com.bixolon.mpos.event.MPosEvent;
import com.bixolon.mpos.event.OutputCompleteEvent;
import com.bixolon.mpos.event.OutputCompleteListener;
import com.bixolon.mpos.event.StatusUpdateEvent;
import com.bixolon.mpos.event.StatusUpdateListener;
import com.bixolon.mpos.print.BarCodeManager;
import com.bixolon.mpos.print.BitmapManager;
import com.bixolon.mpos.print.CharsetBuilder;
import com.bixolon.mpos.print.EscapeSequenceBuilder;
import com.bixolon.mpos.print.FarsiBuilder;
import com.bixolon.mpos.print.FarsiBuilderforEng;
import com.bixolon.mpos.print.FontAttribute;
import com.bixolon.mpos.service.PrintJob;
import com.bixolon.mpos.services.runnable.EventRunnable;
import com.bixolon.mpos.services.runnable.InputRunnable;
import com.bixolon.mpos.services.runnable.PrintRunnable;
import com.bixolon.mpos.services.runnable.ReaderRunnable;
import com.bixolon.mpos.utility.CommandPrinter;
import com.bixolon.mpos.utility.Devices;
import com.bixolon.mpos.utility.MPosProcess;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MPosControllerPrinter extends MPosControllerDevices {
	
	protected static ReaderRunnable readerRunnable;
	
	protected static int codepage = 0;
	protected static int encoding = 0;
	
	private int internationalChar = 0;
	private boolean mIsPageMode = false;
	
	public long nRet = 0L;
	public int mDevID = 0;	
	public boolean isConnected = false;
	private int timeout = 0;
	CountDownTimer mCountDownTimer = null;
	
	protected static final int MAXIMUN_POOL_SIZE = 4;
	private static final String TAG = "MPosControllerPrinter";

	protected static final LinkedBlockingQueue<byte[]> readQueue;
	protected static final LinkedBlockingQueue<MPosEvent> eventQueue;
	protected static final LinkedBlockingQueue<PrintJob> inputQueue;
	protected static final LinkedBlockingQueue<Runnable> workQueue;
	protected static final LinkedBlockingQueue<PrintJob> printQueue;
	protected static final LinkedBlockingQueue<Integer> outputIDQueue;
	private static ThreadPoolExecutor threadPoolExecutor;
	private final LinkedBlockingQueue<CountDownLatch> latchQueue;
	public int mPrinterStatus;
	
	static {
		readQueue = new LinkedBlockingQueue<byte[]>();
		eventQueue = new LinkedBlockingQueue<MPosEvent>();
		inputQueue = new LinkedBlockingQueue<PrintJob>();
		workQueue = new LinkedBlockingQueue<Runnable>();
		printQueue = new LinkedBlockingQueue<PrintJob>();
		outputIDQueue = new LinkedBlockingQueue<Integer>();	
		threadPoolExecutor = null;
	}
	{
		latchQueue = new LinkedBlockingQueue<CountDownLatch>();
	}

	@Override	
	public long selectInterface(int interfaceType, String address) {
		return super.selectInterface(interfaceType, address);
	}
	
	@Override
	public int getCurrentDeviceID() {
		return mDevID;
	}	

	private long checkModel(boolean isTarget, int targetDevID) {
		long nRet = 0L;
		byte[] data = null;
		byte[] temp = new byte[30];
		
		if(getSelectCommandMode() == BixolonConst.MPOS_COMMAND_MODE_BYPASS) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mDevID = Integer.parseInt(Devices.DEVICE_10[0]);
			mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mPrinterHandler);

			mServiceManager.setProcess(MPosProcess.PROCESS_CHECK_CONNECTED_PRINTER_MODEL);			
			mServiceManager.getConnectivityManager().write(CommandPrinter.PRINTER_ID_PRINTER_MODEL, false);

			try {								
				data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if(data != null) {
				int cnt = 0;

				if(data[0] == 0x5f && data[data.length-1] == '\0') {
					mServiceManager.setPrinterModel(new String(data));
				} else {
					/* the model name may arrive split over two reads */
					for(int i=0; i<data.length && cnt<temp.length; i++, cnt++) {
						temp[cnt] = data[i];
					}
					
					try {								
						data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if(data != null) {
						for(int i=0; i<data.length && cnt<temp.length; i++, cnt++) {
							temp[cnt] = data[i];
						}
						
						mServiceManager.setPrinterModel(new String(temp));
					}
				}

				if(mServiceManager.getModelName() == null) {
					nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
					closeService(0);
				} else {
					mPrinterHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
				}
			} else {
				nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;	
				closeService(0);
			}
		} else {	
			if(mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
				int[] devArr = MPosControllerConfig.searchDevices();
				if(devArr != null && devArr.length > 0) {
					ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);
					for(int i=0; i<devArr.length; i++) {
						dataBuf.put((byte) devArr[i]);
					}
					data = dataBuf.array();
				} else {
					nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
					closeService(0);
					return nRet;
				}
			}

			if(mServiceManager != null && mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() != 0) {
				if(mInterfaceType == 0) {
					nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
				} else {
					if(isTarget == false) {
						for(int i=19; i>=10; i--) {
							if(mConnectivityManager.getPhysicallyconnectedList(i) != 0) {
								if(mConnectivityManager.getConnectedList()[i] == 0 || mConnectivityManager.getConnectedList()[i] == 10) {
									mDevID = mConnectivityManager.getPhysicallyconnectedList(i);
									break;
								}
							}
						}
					} else {
						if(mConnectivityManager.getPhysicallyconnectedList(targetDevID) != 0) {
							if(mConnectivityManager.getConnectedList()[targetDevID] == 0 || mConnectivityManager.getConnectedList()[targetDevID] == 10) {
								mDevID = mConnectivityManager.getPhysicallyconnectedList(targetDevID);
							}
						}
					}

					if(mDevID != 0) {
						if(mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mPrinterHandler) == 0L) {
							if(mDevID == 10) {
								mServiceManager.setProcess(MPosProcess.PROCESS_CHECK_CONNECTED_PRINTER_MODEL);
								setReadMode(BixolonConst.MPOS_READMODE_ALWAYS);
								setTransaction(1);
								mServiceManager.getConnectivityManager().write(mDevID, CommandPrinter.PRINTER_ID_PRINTER_MODEL);
								setTransaction(0);

								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								try {
									data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								if(data != null) {
									mServiceManager.setPrinterModel(new String(data));
									if(mServiceManager.getModelName() == null) {
										nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;						
										closeService(0);
									} else {								
										mPrinterHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
										nRet = 0L;
									}
								}
								else {
									nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
									closeService(0);
								}			
							} else {
								mPrinterHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
								nRet = 0L;
							}

							if(mServiceManager != null) {
								mServiceManager.setProcess(MPosProcess.PROCESS_NONE);
							}
						} else {
							nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
							closeService(0);
						}
					} else {
						nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
						closeService(0);
					}
				}
			}
		}
		
		return nRet;
	}	
	
	@Override	
	public long setTimeout(int timeout) {
		long nRet = 0L;
		
		this.timeout = timeout;
		
		return nRet;
	}

	public long openService(Context context) {
		nRet = 0L;
		
		if(isConnected == true) {
			nRet = BixolonConst.MPOS_ALREADY_OPEN;
		} else {
			nRet = super.openService(context, mPrinterHandler);

			if(nRet != 0L) {
				return nRet;
			}

			mServiceManager.setReaderQueue(readQueue);
			nRet = checkModel(false, 0);			
		}
		
		return nRet;
	}	

	public long openService(int devID, Context context) {
		nRet = 0L;
		
		if(isConnected == true) {
			nRet = BixolonConst.MPOS_ALREADY_OPEN;
		} else {
			nRet = super.openService(context, mPrinterHandler);

			if(nRet != 0L) {
				return nRet;
			}

			mServiceManager.setReaderQueue(readQueue);
			nRet = checkModel(true, devID);			
		}

		return nRet;
	}
	
	@Override
	public long closeService(int closeTimeout) {
		long nRet = 0L;
		
		isConnected = false;
		
		if(mConnectivityManager != null) {
			mConnectivityManager.setConnectedList(0, mDevID);
			int cntConnected = mConnectivityManager.getConnectedListCnt();
			
			if(cntConnected == 0) {
				mConnectivityManager.disconnect(mPrinterHandler);	
			}
			
			mConnectivityHandler.setInterface(0, mDevID);
			mConnectivityHandler.setInterfaceAddress(null, mDevID);
			mConnectivityHandler.setHandler(null, mDevID);	
			
			mConnectivityManager.setDeviceID(0, mDevID);
		}
		mDevID = 0;
		
		super.closeService(timeout);
		
		return nRet;
	}
	
	@Override	
	public boolean isOpen() {
		return isConnected;
	}
	
	public long getDeviceId() {
		return Long.parseLong(Integer.toString(mDevID));
	}
	
	@Override	
	public long directIO(byte[] data) {
		long nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;

		if(isConnected == true) {
			setCurrentDeviceID(mDevID);
			nRet = super.directIO(data);
		}

		return nRet;
	}
	
	@Override	
	public long selectForceConvertHIDInputDeviceTo(int deviceType) {
		
		return 0L;
	}
	
	@Override	
	public long getResult() {
		
		return 0L;
	}
	
	public long setInternationalCharacterset(int internationalCharacterset) {
		long nRet = 0L;
		
		this.internationalChar = internationalCharacterset;
		if(isConnected == true && mServiceManager != null && mServiceManager.getConnectivityManager() != null) {
			byte[] byData = Arrays.copyOf(CommandPrinter.SELECT_INTERNATIONAL_CODE_SET, CommandPrinter.SELECT_INTERNATIONAL_CODE_SET.length + 1);
			byData[byData.length - 1] = (byte) internationalCharacterset;
			mServiceManager.getConnectivityManager().write(byData, mPrinterHandler);
		}
		
		return nRet;
	}
	
	public int getInternationalCharacterset() {
		
		return this.internationalChar;
	}
	
	public long setCharacterset(int characterset) {
		long nRet = 0L;		
		codepage = characterset;
		
		return nRet;
	}
	
	
	public int getCharacterset() {
		
		return codepage;
	}
	

	public long setTextEncoding(int textEncodeing) {
		long nRet = 0L;
		encoding = textEncodeing;
		
		return nRet;
	}
	
	public int getTextEncoding() {
		return encoding;
	}
	
	public long printText(String data, FontAttribute attribute) {
		long nRet = 0L;
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {								
				if(attribute != null) {
					byte[] bytes;
					
					if(attribute.getTextEncoding() == BixolonConst.MPOS_CODEPAGE_FARSI) {
						bytes = FarsiBuilder.UnicodeToIran(data);
					} else if(attribute.getTextEncoding() == BixolonConst.MPOS_CODEPAGE_FARSI_II) {
						bytes = FarsiBuilderforEng.UnicodeToIranforEng(data);
					} else {
						bytes = attribute.getTextEncodingValue(data);
					}
					
					int byteValueDataLength = CommandPrinter.ALIGNMENT_LEFT.length + 
																		CommandPrinter.DEVICE_FONT_A.length +
																		CommandPrinter.UNDERLINE_OFF.length + 
																		CommandPrinter.EMPHASIZED_OFF.length + 
																		CommandPrinter.REVERSE_OFF.length +
																		CommandPrinter.CHARACTER_SIZE.length + 1 + bytes.length;
					
					ByteBuffer byteValueData = ByteBuffer.allocate(byteValueDataLength);
					
					byteValueData.put(attribute.getAlignment());
					byteValueData.put(attribute.getFontType());
					byteValueData.put(attribute.getUnderline());
					byteValueData.put(attribute.getBold());
					byteValueData.put(attribute.getReverse());
					byteValueData.put(attribute.getFontSize());										
					byteValueData.put(bytes);					

					mServiceManager.getConnectivityManager().write(byteValueData.array(), mPrinterHandler);
				} else {
					byte[] byData = EscapeSequenceBuilder.build(data, CharsetBuilder.getCharset(getTextEncoding()), getCharacterset());
					mServiceManager.getConnectivityManager().write(byData, mPrinterHandler);												
				}
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}

	public long cutPaper(int cutType) {
		long nRet = 0L;
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {				
				ByteBuffer byteValueData;
				
				if(cutType == BixolonConst.MPOS_PRINTER_FEEDCUT) {
					byteValueData = ByteBuffer.allocate(CommandPrinter.PARTIAL_CUT.length);
					byteValueData.put(CommandPrinter.PARTIAL_CUT);	
				} else {
					byteValueData = ByteBuffer.allocate(CommandPrinter.PARTIAL_CUT_NO_FEED.length);
					byteValueData.put(CommandPrinter.PARTIAL_CUT_NO_FEED);					
				}
				
				mServiceManager.getConnectivityManager().write(byteValueData.array(), mPrinterHandler);
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}

	public long setPageMode(int pagemode) {
		long nRet = 0L;
		byte[] byData = null;
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {				
				if(pagemode == BixolonConst.MPOS_PRINTER_PAGEMODE_IN) {
					mIsPageMode = true;
					setPrinterPageMode(mIsPageMode);
					byData = CommandPrinter.PAGE_MODE;					
				} else {
					if(mIsPageMode == true) {
						byData = CommandPrinter.FORM_FEED;
					} else {
						byData = CommandPrinter.STANDARD_MODE;
					}
					
					mIsPageMode = false;
					setPrinterPageMode(mIsPageMode);
				}
				
				mServiceManager.getConnectivityManager().write(byData, mPrinterHandler);
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}
	
	public long setPagemodePrintArea(int x, int y, int width, int height) {
		long nRet = 0L;
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {				
				if(mIsPageMode == true) {
					ByteBuffer byteValueData = ByteBuffer.allocate(CommandPrinter.PRINT_AREA.length + 8);
					
					byteValueData.put(CommandPrinter.PRINT_AREA);
					byteValueData.put((byte)(x % 256));
					byteValueData.put((byte)(x / 256));
					byteValueData.put((byte)(y * 2 % 256));
					byteValueData.put((byte)(y * 2 / 256));
					byteValueData.put((byte)(width % 256));
					byteValueData.put((byte)(width / 256));
					byteValueData.put((byte)(height % 256));
					byteValueData.put((byte)(height / 256));
					
					mServiceManager.getConnectivityManager().write(byteValueData.array(), mPrinterHandler);
				}
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}
	
	public long setPagemodeDirection(int direction) {
		long nRet = 0L;
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {				
				if(mIsPageMode == true) {
					
					switch(direction) {
						case BixolonConst.MPOS_PRINTER_PD_LEFT90 :
							mServiceManager.getConnectivityManager().write(CommandPrinter.PRINT_DIRECION_BOTTOM_TO_TOP, false);
							break;

						case BixolonConst.MPOS_PRINTER_PD_180:
							mServiceManager.getConnectivityManager().write(CommandPrinter.PRINT_DIRECION_RIGHT_TO_LEFT, false);
							break;

							
						case BixolonConst.MPOS_PRINTER_PD_RIGHT90:
							mServiceManager.getConnectivityManager().write(CommandPrinter.PRINT_DIRECION_TOP_TO_BOTTOM, false);
							break;
							
						default :
							mServiceManager.getConnectivityManager().write(CommandPrinter.PRINT_DIRECION_LEFT_TO_RIGHT, false);
							break;
						
					}
				}
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}
	
	public long setPagemodePosition(int x, int y) {
		long nRet = 0L;

		if(isConnected == true) {
			if (mServiceManager != null
					&& mServiceManager.getConnectivityManager() != null) {				
				int allocateSize = CommandPrinter.ABSOLUTE_POSITION.length + 2 +
														CommandPrinter.ABSOLUTE_VERTICAL_POSITION.length + 2;
				ByteBuffer byteValueData = ByteBuffer.allocate(allocateSize);

				byteValueData.put(CommandPrinter.ABSOLUTE_POSITION);
				byteValueData.put((byte) (x % 256));
				byteValueData.put((byte) (x / 256));
				byteValueData.put(CommandPrinter.ABSOLUTE_VERTICAL_POSITION);
				byteValueData.put((byte) (y * 2 % 256));
				byteValueData.put((byte) (y * 2 / 256));

				mServiceManager.getConnectivityManager().write(byteValueData.array(), mPrinterHandler);				
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}

		return nRet;
	}
	
	@Override	
	public long setReadMode(int control) {
		setCurrentDeviceID(mDevID);
		
		return super.setReadMode(control);
	}
	
	@Override
	public long getTransaction() {
		return super.getTransaction();
	}

	@Override
	public long setTransaction(int mode) {
		return super.setTransaction(mode);
	}

	public long printLine(int x1, int y1, int x2, int y2, int thickness) {
		long nRet = 0L;
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {				
				int allocateSize = CommandPrinter.PRINT_LINE.length + 9;
				ByteBuffer byteValueData = ByteBuffer.allocate(allocateSize);
				
				byteValueData.put(CommandPrinter.PRINT_LINE);
				byteValueData.put((byte) (x1 % 256));
				byteValueData.put((byte) (x1 / 256));
				byteValueData.put((byte) (y1 % 256));
				byteValueData.put((byte) (y1 / 256));
				byteValueData.put((byte) (x2 % 256));
				byteValueData.put((byte) (x2 / 256));
				byteValueData.put((byte) (y2 % 256));
				byteValueData.put((byte) (y2 / 256));
				byteValueData.put((byte) thickness);
				
				mServiceManager.getConnectivityManager().write(byteValueData.array(), mPrinterHandler);
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}
	
	public long printBox(int x1, int y1, int x2, int y2, int thickness) {
		long nRet = 0L;
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {				
				int allocateSize = CommandPrinter.PRINT_BOX.length + 9;
				ByteBuffer byteValueData = ByteBuffer.allocate(allocateSize);
				
				byteValueData.put(CommandPrinter.PRINT_BOX);
				byteValueData.put((byte) (x1 % 256));
				byteValueData.put((byte) (x1 / 256));
				byteValueData.put((byte) (y1 % 256));
				byteValueData.put((byte) (y1 / 256));
				byteValueData.put((byte) (x2 % 256));
				byteValueData.put((byte) (x2 / 256));
				byteValueData.put((byte) (y2 % 256));
				byteValueData.put((byte) (y2 / 256));
				byteValueData.put((byte) thickness);
				
				mServiceManager.getConnectivityManager().write(byteValueData.array(), mPrinterHandler);
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}

	public long printBitmap(String pathName, int width, int alignment, int brightness, boolean isDithering, boolean isCompress) {
		long nRet = 0L;
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = 1;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
					nRet = printBitmap(bitmap, width, alignment, brightness, isDithering, isCompress);				
				} catch(OutOfMemoryError e) {
					e.printStackTrace();
					nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				}
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}

	public long printBitmap(Bitmap bitmap, int width, int alignment, int brightness, boolean isDithering, boolean isCompress) {
		long nRet = 0L;
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {
				if(bitmap == null) {
					nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				} else {
					int MAX_WIDTH = mServiceManager.getMaxWidth();

					if(width == BixolonConst.MPOS_IMAGE_WIDTH_MAX) {
						width = MAX_WIDTH;
					} else if(width == BixolonConst.MPOS_IMAGE_WIDTH_ASIS || width < 0) {
						width = bitmap.getWidth();
					}

					if(width > MAX_WIDTH) {
						width = MAX_WIDTH;
					}
					
					byte[] printerData = null;

					try {
						printerData = BitmapManager.bitmap2printerData(bitmap, width, brightness, BitmapManager.MODE_GSV0);
					} catch (RuntimeException e) {
						e.printStackTrace();
						Log.e(TAG, e.toString());
						return BixolonConst.MPOS_FAIL_OUT_OF_MEMORY;
					}
					
					int height = BitmapManager.getBitmapHeight(bitmap, width);
					int len = CommandPrinter.ALIGNMENT_LEFT.length + CommandPrinter.RASTER_BIT_IMAGE_NORMAL.length + 4 + printerData.length;
					byte[] bs = new byte[] { (byte) (len / 256), (byte) (len % 256) };
					
					int allocateSize = CommandPrinter.ALIGNMENT_LEFT.length + 4 + CommandPrinter.RASTER_BIT_IMAGE_NORMAL.length + printerData.length;
					ByteBuffer byteValueData = ByteBuffer.allocate(allocateSize);
					
					switch (alignment) {
						case BixolonConst.MPOS_ALIGNMENT_CENTER :
							byteValueData.put(CommandPrinter.ALIGNMENT_CENTER);
							break;
						case BixolonConst.MPOS_ALIGNMENT_RIGHT :
							byteValueData.put(CommandPrinter.ALIGNMENT_RIGHT);
							break;
						default :
							byteValueData.put(CommandPrinter.ALIGNMENT_LEFT);
							break;										
					}					
					byteValueData.put(CommandPrinter.RASTER_BIT_IMAGE_NORMAL);
					
					int widthBytes = BitmapManager.bytesOfWidth(width);	
					byteValueData.put((byte) (widthBytes % 256));
					byteValueData.put((byte) (widthBytes / 256));					
					
					byteValueData.put((byte) (height % 256));
					byteValueData.put((byte) (height / 256));					
					byteValueData.put(printerData);	
					
					mServiceManager.getConnectivityManager().write(byteValueData.array(), mPrinterHandler);	
				}
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}

	public long print1dBarcode(String data, int symbology, int width, int height, int alignment, int textPosition) {
		long nRet = 0L;
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {
				if(data == null || data.length() == 0) {
					nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				} else {
					switch(symbology) {
						case BixolonConst.MPOS_BARCODE_UPCA :
						case BixolonConst.MPOS_BARCODE_UPCE :
						case BixolonConst.MPOS_BARCODE_EAN8 :
						case BixolonConst.MPOS_BARCODE_EAN13 :
						case BixolonConst.MPOS_BARCODE_ITF :
						case BixolonConst.MPOS_BARCODE_CODABAR :
						case BixolonConst.MPOS_BARCODE_CODE39 :
						case BixolonConst.MPOS_BARCODE_CODE93 :
						case BixolonConst.MPOS_BARCODE_CODE128 :
							byte[] barCodeData = BarCodeManager.get1DBarCode(data, symbology, alignment, width, height, textPosition);

							if(barCodeData == null) {
								nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
							} else {
								int len = barCodeData.length;
								
								if(len == 0) {
									nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
								} else {
									int allocateSize = CommandPrinter.ALIGNMENT_LEFT.length + 
																		CommandPrinter.BAR_CODE_WIDTH.length + 1 + 
																		CommandPrinter.BAR_CODE_HEIGHT.length + 1 + 
																		CommandPrinter.HRI_CHARACTERS_NOT_PRINTED.length + len;
									ByteBuffer byteValueData = ByteBuffer.allocate(allocateSize);
									
									switch (alignment) {
										case BixolonConst.MPOS_ALIGNMENT_CENTER :
											byteValueData.put(CommandPrinter.ALIGNMENT_CENTER);
											break;
										case BixolonConst.MPOS_ALIGNMENT_RIGHT :
											byteValueData.put(CommandPrinter.ALIGNMENT_RIGHT);
											break;
										default :
											byteValueData.put(CommandPrinter.ALIGNMENT_LEFT);
											break;										
									}
																	
									int barWidth = width < 1 || width > 6 ? 3 : width;										
									byteValueData.put(CommandPrinter.BAR_CODE_WIDTH);
									byteValueData.put((byte)barWidth);
									
									int barHeight = height < 1 || height > 255 ? 162 : height;
									byteValueData.put(CommandPrinter.BAR_CODE_HEIGHT);
									byteValueData.put((byte)barHeight);

									switch(textPosition) {
										case BixolonConst.MPOS_BARCODE_TEXT_BELOW :
											byteValueData.put(CommandPrinter.HRI_CHARACTERS_BELOW_BAR_CODE);											
											break;
											
										case BixolonConst.MPOS_BARCODE_TEXT_ABOVE :
											byteValueData.put(CommandPrinter.HRI_CHARACTERS_ABOVE_BAR_CODE);
											break;

										case BixolonConst.MPOS_BARCODE_TEXT_ABOVE_BELOW :
											byteValueData.put(CommandPrinter.HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE);
											break;
											
										default :
											byteValueData.put(CommandPrinter.HRI_CHARACTERS_NOT_PRINTED);
											break;											
									}

									byteValueData.put(barCodeData);	
									mServiceManager.getConnectivityManager().write(byteValueData.array(), mPrinterHandler);
								}
							}								
							break;
					
						default:
							break;
					}					
				}
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}			
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}

	public long printQrCode(String data, int model, int alignment, int size, int errorCorrectionLevel) {
		long nRet = 0L;
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {				
				byte[] out = BarCodeManager.getQrCode(data.getBytes(), model, size, errorCorrectionLevel, 0);
				
				if(out == null) {
					nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				} else {
					int allocateSize = CommandPrinter.ALIGNMENT_LEFT.length + out.length;
					ByteBuffer byteValueData = ByteBuffer.allocate(allocateSize);
					
					switch (alignment) {
						case BixolonConst.MPOS_ALIGNMENT_CENTER :
							byteValueData.put(CommandPrinter.ALIGNMENT_CENTER);
							break;
							
						case BixolonConst.MPOS_ALIGNMENT_RIGHT :
							byteValueData.put(CommandPrinter.ALIGNMENT_RIGHT);
							break;
							
						default :
							byteValueData.put(CommandPrinter.ALIGNMENT_LEFT);
							break;										
					}					

					byteValueData.put(out);
					
					mServiceManager.getConnectivityManager().write(byteValueData.array(), mPrinterHandler);
				}
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}

	public long printPDF417(String data, int symbol, int alignment, int columnNumber, int rowNumber, int moduleWidth, int moduleHeight, int eccLevel) {
		long nRet = 0L;
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {								
				byte[] out = BarCodeManager.getPdf417(data.getBytes(), columnNumber, rowNumber, moduleWidth, moduleHeight, eccLevel);	
				int len = out == null ? 0 : CommandPrinter.ALIGNMENT_LEFT.length + out.length;
				
				if(len == 0) {
					nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				} else {
					byte[] bs = new byte[] { (byte) (len / 256), (byte) (len % 256) };
					int allocateSize = CommandPrinter.ALIGNMENT_LEFT.length + out.length;
					ByteBuffer byteValueData = ByteBuffer.allocate(allocateSize);
					
					switch (alignment) {
						case BixolonConst.MPOS_ALIGNMENT_CENTER :
							byteValueData.put(CommandPrinter.ALIGNMENT_CENTER);
							break;
						case BixolonConst.MPOS_ALIGNMENT_RIGHT :
							byteValueData.put(CommandPrinter.ALIGNMENT_RIGHT);
							break;
						default :
							byteValueData.put(CommandPrinter.ALIGNMENT_LEFT);
							break;										
					}					
					
					byteValueData.put(out);					
					mServiceManager.getConnectivityManager().write(byteValueData.array(), mPrinterHandler);	
				}
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}
	
	public long printGS1Databar(String data, int symbol, int alignment, int moduleSize) {
		return printSymbol(BarCodeManager.getGS1Databar(data, symbol, moduleSize), alignment);
	}
	
	public long printCompositeBarcode(String data, int symbol, int alignment, int size) {
		return printSymbol(BarCodeManager.getCompositeBarcode(data, symbol, size), alignment);
	}

	/* writes the aligned GS ( k symbol, as printPDF417 does */
	private long printSymbol(byte[] out, int alignment) {
		if(isConnected == false) {
			return BixolonConst.MPOS_FAIL_NOT_CONNECT;
		} else if(mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
			return BixolonConst.MPOS_FAIL;
		} else if(out == null) {
			return BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
		}

		byte[] align = alignment == BixolonConst.MPOS_ALIGNMENT_CENTER ? CommandPrinter.ALIGNMENT_CENTER : alignment == BixolonConst.MPOS_ALIGNMENT_RIGHT ? CommandPrinter.ALIGNMENT_RIGHT : CommandPrinter.ALIGNMENT_LEFT;
		mServiceManager.getConnectivityManager().write(ByteBuffer.allocate(align.length + out.length).put(align).put(out).array(), mPrinterHandler);

		return 0L;
	}

	public long printDataMatrix(String data, int alignment, int moduleSize) {
		long nRet = 0L;
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {				
				byte[] out = BarCodeManager.getDataMatrix(data.getBytes(), moduleSize);
				
				if(out == null) {
					return BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				}
				
				int allocateSize = CommandPrinter.ALIGNMENT_LEFT.length + out.length;
				ByteBuffer byteValueData = ByteBuffer.allocate(allocateSize);
				
				switch (alignment) {
					case BixolonConst.MPOS_ALIGNMENT_CENTER :
						byteValueData.put(CommandPrinter.ALIGNMENT_CENTER);
						break;
					case BixolonConst.MPOS_ALIGNMENT_RIGHT :
						byteValueData.put(CommandPrinter.ALIGNMENT_RIGHT);
						break;
					default :
						byteValueData.put(CommandPrinter.ALIGNMENT_LEFT);
						break;										
				}				
				
				byteValueData.put(out);									
				
				mServiceManager.getConnectivityManager().write(byteValueData.array(), mPrinterHandler);				
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}

	public long checkPrinterStatus() {
		long nRet = 0L;
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {
				setReadMode(BixolonConst.MPOS_READMODE_ALWAYS);
				setTransaction(1);
				
				mPrinterStatus = 0x00;
				
				mServiceManager.setProcess(102);
				mServiceManager.getConnectivityManager().write(CommandPrinter.REAL_TIME_OFF_LINE_STATUS, mPrinterHandler);
				
				setTransaction(0);	

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
				
				try {								
					byte[] data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
					
					if(data != null) {
						if((data[0] & 0x04) == 0x04) {
							nRet = BixolonConst.MPOS_STATUS_PRINTER_COVEROPEN;
						}
					} 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(nRet != BixolonConst.MPOS_STATUS_PRINTER_COVEROPEN) {
					setReadMode(BixolonConst.MPOS_READMODE_ALWAYS);
					setTransaction(1);
					
					mServiceManager.setProcess(103);
					mServiceManager.getConnectivityManager().write(CommandPrinter.REAL_TIME_PAPER_ROLL_SENSOR_STATUS, mPrinterHandler);
					setTransaction(0);									

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}				
					
					try {								
						byte[] data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
						
						if(data != null && (data[0] & 0x60) == 0x60) {
							nRet = BixolonConst.MPOS_STATUS_PRINTER_PAPEREMPTY;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			} 
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}

	public long checkBattStatus() {
		long nRet = 0L;
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {				
				mServiceManager.setProcess(113);
				mServiceManager.getConnectivityManager().write(CommandPrinter.BATTERY_STATUS, mPrinterHandler);
				
				try {								
					byte[] data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
					
					if(data != null && data.length > 2) {
						if(data[2] == CommandPrinter.BATTERY_STATUS_FULL) {
							nRet = BixolonConst.MPOS_STATUS_BATT_FULL;
						} else if(data[2] == CommandPrinter.BATTERY_STATUS_HIGH) {
							nRet = BixolonConst.MPOS_STATUS_BATT_HIGH;
						} else if(data[2] == CommandPrinter.BATTERY_STATUS_MID) {
							nRet = BixolonConst.MPOS_STATUS_BATT_MID;
						} else if(data[2] == CommandPrinter.BATTERY_STATUS_LOW) {
							nRet = BixolonConst.MPOS_STATUS_BATT_LOW;							
						}
					} 					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}

	public long asbEnable(boolean bEnable) {
		long nRet = 0L;		
		
		if(isConnected == true) {
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {				
				if(bEnable ==  true) {
					mServiceManager.getConnectivityManager().write(CommandPrinter.ENABLE_ASB, mPrinterHandler);
					mServiceManager.setProcess(104);
				} else {
					mServiceManager.getConnectivityManager().write(CommandPrinter.DISABLE_ASB, mPrinterHandler);
					mServiceManager.setProcess(105);
				}
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}

	public long getASB() {
		long nRet;
		
		if(isConnected == true) {
			nRet = asbValue;					
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}

	private int asbValue;
	
	public void setASB(int asb) {
		asbValue = asb;
	}
	
	public long getFirmwareVersion(byte[] byResultData) {
		long nRet = 0L;
		byte[] data = null;
		byte[] temp = new byte[40];
		if(isConnected == true) {					
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {				
				if(getSelectCommandMode() == BixolonConst.MPOS_COMMAND_MODE_BYPASS) {
					mServiceManager.setProcess(MPosProcess.PROCESS_CHECK_CONNECTED_PRINTER_FIRMWARE);					
					mServiceManager.getConnectivityManager().write(CommandPrinter.PRINTER_ID_FIRMWARE_VERSION, false);
					
					try {
						data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(data != null) {
						int cnt = 0;

						if(data[0] == 0x5f && data[data.length-1] == '\0') {
							System.arraycopy(data, 0, byResultData, 0, Math.min(data.length, byResultData.length));
						} else {
							/* the version may arrive split over two reads */
							for(int i=0; i<data.length && cnt<temp.length; i++, cnt++) {
								temp[cnt] = data[i];
							}

							try {								
								data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							if(data != null) {
								for(int i=0; i<data.length && cnt<temp.length; i++, cnt++) {
									temp[cnt] = data[i];
								}

								System.arraycopy(temp, 0, byResultData, 0, Math.min(cnt, byResultData.length));
							}
						}
					}
				} else {
					mServiceManager.setProcess(MPosProcess.PROCESS_CHECK_CONNECTED_PRINTER_FIRMWARE);
					
					setReadMode(BixolonConst.MPOS_READMODE_ALWAYS);
					setTransaction(1);
					mServiceManager.getConnectivityManager().write(mDevID, CommandPrinter.PRINTER_ID_FIRMWARE_VERSION);
					setTransaction(0);	

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}				
					
					try {								
						data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(data != null) {
						System.arraycopy(data, 0, byResultData, 0, Math.min(data.length, byResultData.length));
					}
				}
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}

		return nRet;
	}
	
	public long openDrawer(int pinNumber) {
		long nRet = 0L;	
		
		if(isConnected == true) {			
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {				
				int allocateSize = CommandPrinter.DRAWER_CONNECTOR_PIN2.length;
				ByteBuffer byteValueData = ByteBuffer.allocate(allocateSize);
				
				if(pinNumber == BixolonConst.MPOS_CASHDRAWER_PIN2) {
					byteValueData.put(CommandPrinter.DRAWER_CONNECTOR_PIN2);										
				} else {
					byteValueData.put(CommandPrinter.DRAWER_CONNECTOR_PIN5);					
				}
				
				mServiceManager.getConnectivityManager().write(byteValueData.array(), mPrinterHandler);
			} else {
				nRet = BixolonConst.MPOS_FAIL;
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}
	
	@Override	
	public void countDown() {
		if (!asyncMode) {
			try {
				CountDownLatch countDownLatch = latchQueue.take();
				countDownLatch.countDown();
			} catch (InterruptedException e) {
			}
		}
	}	

	@Override
	public boolean isAsyncMode() {
		return super.asyncMode;
	}

	@Override
	public void setAsyncMode(boolean asyncMode) {
		super.setAsyncMode(asyncMode);
	}

	@Override
	public void setOutputID(int outputID) {
		super.setOutputID(outputID);
	}

	@Override
	public int increateAndGetOutputID() {
		return super.increateAndGetOutputID();
	}
	
	private boolean occuredErrorEvent = false;
	private boolean occuredErrorPrinting = false;
	private boolean batteryLow = false;
	private boolean coverOpen = false;
	private boolean paperEmpty = false;
	private boolean nearEnd = false;
	
	private boolean isBatteryLow() {
		return batteryLow;
	}
	
	private boolean isCoverOpen() {
		return coverOpen;
	}
	
	private boolean isPaperEmpty() {
		return paperEmpty;
	}
	
	private boolean isPaperNearEnd() {
		return nearEnd;
	}
	
	private ByteBuffer readBuf = ByteBuffer.allocate(4);
	
	private boolean isAutomaticStatusBack(byte[] readData) throws InterruptedException {
		boolean isAutomaticStatus = false;
		
		/* 1st Byte */
		if(readData.length == 1 &&	(readData[0] & 0x01) == 0x00 && (readData[0] & 0x02) == 0x00 && (readData[0] & 0x10) == 0x10 && (readData[0] & 0x80) == 0x00) {
			/* 1st Byte */
			readBuf.put(readData);
		} else if(readData.length == 3 && (readData[0] & 0x01) == 0x00 && (readData[0] & 0x02) == 0x00 && (readData[0] & 0x80) == 0x00 &&
																(readData[1] & 0x10) == 0x00 && (readData[1] & 0x20) == 0x00 && (readData[1] & 0x40) == 0x00 && (readData[1] & 0x80) == 0x00 &&
																readData[2] == '\u000f'){
			/* 1st Byte */
			/* 2nd Byte */
			/* 3rd Byte */
			readBuf.put(readData);
		} else if(readData.length == 4 && (readData[0] & 0x01) == 0x00 && (readData[0] & 0x02) == 0x00 && (readData[0] & 0x10) == 0x10 && (readData[0] & 0x80) == 0x00 &&
																(readData[2] & 0x20) == 0x00 && (readData[2] & 0x40) == 0x00 && (readData[2] & 0x80) == 0x00 &&
																readData[3] == '\u000f') {
			/* 1st Byte */
			/* 3rd Byte */
			/* 4th Byte */
			readBuf.put(readData);
		}

		if(readBuf.position() >= 4 &&
				(readBuf.get(0) & 0x01) == 0x00 && (readBuf.get(0) & 0x02) == 0x00 && (readBuf.get(0) & 0x10) == 0x10 && (readBuf.get(0) & 0x80) == 0x00 &&
				(readBuf.get(2) & 0x20) == 0x00 && (readBuf.get(2) & 0x40) == 0x00 && (readBuf.get(2) & 0x80) == 0x00 &&
				readBuf.get(3) == '\u000f') {
			
			isAutomaticStatus = true;
			
			if(readBuf.get(0) == CommandPrinter.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[0] &&
					readBuf.get(1) == CommandPrinter.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[1] &&
					readBuf.get(2) == CommandPrinter.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[2] &&
					readBuf.get(3) == CommandPrinter.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[3]) {
				occuredErrorEvent = false;
			}
			
			if((readBuf.get(1) & 0x20) == 0x20 || (readBuf.get(1) & 0x21) == 0x21 ) {
				/* temporary paper end and detect recover paper 가 발생함 */
				eventQueue.put(new StatusUpdateEvent(this, 128));
				setASB(128);				
			}
			
			if(isCoverOpen() == false && (readBuf.get(0) & 0x3c) == 0x3c) {
				/* cover open 발생함 */
				coverOpen = true;
				eventQueue.put(new StatusUpdateEvent(this, BixolonConst.MPOS_STATUS_PRINTER_COVEROPEN));
				setASB(BixolonConst.MPOS_STATUS_PRINTER_COVEROPEN);	
				
				if(printQueue.isEmpty() == false) {
					occuredErrorPrinting = true;
				
					if(occuredErrorEvent == false) {
						occuredErrorEvent = true;
						eventQueue.put(new ErrorEvent(this, BixolonConst.MPOS_STATUS_PRINTER_COVEROPEN));	
						setASB(BixolonConst.MPOS_STATUS_PRINTER_COVEROPEN);	
					}
				}
			} else if(isCoverOpen() == true && (readBuf.get(0) & 0x3c) != 0x3c) {
				/* cover close 발생함 */
				coverOpen = false;
				eventQueue.put(new StatusUpdateEvent(this, BixolonConst.MPOS_STATUS_NORMAL));
				setASB(BixolonConst.MPOS_STATUS_NORMAL);	
			}
			
			if(isBatteryLow() == false && (readBuf.get(1) & 0x01) == 0x01) {
				/* battery low 발생함 */
				batteryLow = true;
				eventQueue.put(new StatusUpdateEvent(this, BixolonConst.MPOS_STATUS_BATT_LOW));
				setASB(BixolonConst.MPOS_STATUS_BATT_LOW);
				
				occuredErrorPrinting = true;
				
				if(occuredErrorEvent == false) {
					occuredErrorEvent = true;
					eventQueue.put(new ErrorEvent(this, BixolonConst.MPOS_STATUS_BATT_LOW));	
				}
			} else if(isBatteryLow() == true && (readBuf.get(1) & 0x01) != 0x01) {
				/* battery low 회복됨 */
				batteryLow = false;
				eventQueue.put(new StatusUpdateEvent(this, BixolonConst.MPOS_STATUS_NORMAL));
				setASB(BixolonConst.MPOS_STATUS_NORMAL);	
			}
			
			if(isPaperEmpty() == false && (readBuf.get(0) & 0x1c) == 0x1c) {
				/* paper empty 발생함 */
				if(isCoverOpen() == false && (readBuf.get(0) & 0x5c) != 0x5c) {
					paperEmpty = true;
					eventQueue.put(new StatusUpdateEvent(this, BixolonConst.MPOS_STATUS_PRINTER_PAPEREMPTY));
					setASB(BixolonConst.MPOS_STATUS_PRINTER_PAPEREMPTY);	
				
					if(printQueue.isEmpty() == false) {
						occuredErrorPrinting = true;
					
						if(occuredErrorEvent == false) {
							occuredErrorEvent = true;
							eventQueue.put(new ErrorEvent(this, BixolonConst.MPOS_STATUS_PRINTER_PAPEREMPTY));	
							setASB(BixolonConst.MPOS_STATUS_PRINTER_PAPEREMPTY);	
						}
					}
				}
			} else if(isPaperEmpty() == true && (readBuf.get(0) & 0x1c) != 0x1c) {
				/* paper empty 회복됨 */
				paperEmpty = false;
				eventQueue.put(new StatusUpdateEvent(this, BixolonConst.MPOS_STATUS_NORMAL));
				setASB(BixolonConst.MPOS_STATUS_NORMAL);	
			}

			if(isCoverOpen() == true) {
				if(isPaperNearEnd() == false && (readBuf.get(2) & 0x03) == 0x03) {
					/* near end 발생함 */
					nearEnd = true;
					eventQueue.put(new StatusUpdateEvent(this, BixolonConst.MPOS_STATUS_PRINTER_PAPER_NEAREND));
					setASB(BixolonConst.MPOS_STATUS_PRINTER_PAPER_NEAREND);	
				} else if(isPaperNearEnd() == true && (readBuf.get(2) & 0x03) != 0x03) {
					/* near end 회복됨 */
					nearEnd = false;
					eventQueue.put(new StatusUpdateEvent(this, BixolonConst.MPOS_STATUS_NORMAL));
					setASB(BixolonConst.MPOS_STATUS_NORMAL);	
				}
			} else if(isCoverOpen() == false) {
				if(isPaperNearEnd() == false && (readBuf.get(2) & 0x03) == 0x03) {
					/* near end 발생함 */
					nearEnd = true;
					eventQueue.put(new StatusUpdateEvent(this, BixolonConst.MPOS_STATUS_PRINTER_PAPER_NEAREND));
					setASB(BixolonConst.MPOS_STATUS_PRINTER_PAPER_NEAREND);
					
					if(printQueue.isEmpty() == false) {
						occuredErrorPrinting = true;
					
						if(occuredErrorEvent == false) {
							occuredErrorEvent = true;
							eventQueue.put(new ErrorEvent(this, BixolonConst.MPOS_STATUS_PRINTER_PAPEREMPTY));	
							setASB(BixolonConst.MPOS_STATUS_PRINTER_PAPEREMPTY);	
						}
					}
				} else if(isPaperNearEnd() == true && (readBuf.get(2) & 0x03) != 0x03) {
					/* near end 회복됨 */
					nearEnd = false;
					eventQueue.put(new StatusUpdateEvent(this, BixolonConst.MPOS_STATUS_NORMAL));
					setASB(BixolonConst.MPOS_STATUS_NORMAL);	
				}
			}

			((Buffer) readBuf).clear();
		}
		
		return isAutomaticStatus;
	}
	
	public void executeRunnbles() {
		if (eventCallbacks == null) {
			eventCallbacks = createEventCallbacks();
		}
		
		/* execute InputRunnable */
		getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
		
		/* execute PrintRunnable */
		if(mServiceManager != null && mServiceManager.getConnectivityManager() != null) {		
			getThreadPoolExecutor().execute(new PrintRunnable(this, printQueue, eventQueue, outputIDQueue, mServiceManager.getConnectivityManager()));
		}
		
		/* execute EventRunnable */
		getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
	}	
	
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (threadPoolExecutor == null
				&& this instanceof MPosControllerPrinter) {
			threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE,
					MAXIMUN_POOL_SIZE, 0L, TimeUnit.MILLISECONDS, workQueue);
		}
		return threadPoolExecutor;
	}
	
	protected void shutdownThreadPool() {
		if (threadPoolExecutor != null) {
			threadPoolExecutor.shutdownNow();
			try {
				while (!threadPoolExecutor.awaitTermination(timeout > 0 ? timeout : 100, TimeUnit.MILLISECONDS));
			} catch (InterruptedException e) {
			} finally {
				threadPoolExecutor = null;
			}
		}
		
		eventQueue.clear();
		
		workQueue.clear();
	}	
	
	private EventCallbacks eventCallbacks;
	protected Vector dataListeners = new Vector();
	protected Vector directIOListeners = new Vector();
	protected Vector errorListeners = new Vector();
	protected Vector outputCompleteListeners = new Vector();
	protected Vector statusUpdateListeners = new Vector();
	
	public EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}
	
	protected EventCallbacks createEventCallbacks() {
		return new MPosControllerPrinterCallbacks();
	}

	public void addDataListener(DataListener l) {
		synchronized (dataListeners) {
			dataListeners.addElement(l);
		}
	}

	public void removeDataListener(DataListener l) {
		synchronized (dataListeners) {
			dataListeners.removeElement(l);
		}
	}

	public void addDirectIOListener(DirectIOListener l) {
		synchronized (directIOListeners) {
			directIOListeners.addElement(l);
		}
	}

	public void removeDirectIOListener(DirectIOListener l) {
		synchronized (directIOListeners) {
			directIOListeners.removeElement(l);
		}
	}
	
	public void addStatusUpdateListener(StatusUpdateListener l) {
		synchronized (statusUpdateListeners) {
			statusUpdateListeners.addElement(l);
		}
	}
	
	public void removeStatusUpdateListener(StatusUpdateListener l) {
		synchronized (statusUpdateListeners) {
			statusUpdateListeners.removeElement(l);
		}
	}
	
	private final Handler mPrinterHandler = new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message msg) {
			byte[] readData;
			Log.d(TAG, "mPrinterHandler.handleMessage(" + msg + ")");
			
			switch(msg.what) {
				case BixolonConst.MESSAGE_STATE_CHANGE :
					if(msg.arg1 == BixolonConst.STATE_NONE && isConnected == true) {
						isConnected = false;

						try {
							eventQueue.put(new StatusUpdateEvent(MPosControllerPrinter.this, BixolonConst.MPOS_PRINTER_OFFLINE));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if(msg.arg1 == BixolonConst.STATE_CONNECTED) {
						if (mDevID != 0) {
							executeRunnbles();

							isConnected = true;

							try {
								eventQueue.put(new StatusUpdateEvent(MPosControllerPrinter.this, BixolonConst.MPOS_PRINTER_ONLINE));
								setASB(BixolonConst.MPOS_STATUS_NORMAL);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							closeService(0);
							mPrinterHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_NONE, 0).sendToTarget();
						}
					}
					break;
					
				case BixolonConst.MESSAGE_READ:
					readData = (byte[]) msg.obj;
					if(mServiceManager == null) {
						break; // a reply after the last closeService is dropped
					}
					
					try {
						isAutomaticStatusBack(readData);
					} catch (InterruptedException e1) {						
						e1.printStackTrace();
					}						

					switch (mServiceManager.getProcess()) {
						case 25 :					
							try {
								eventQueue.put(new DataEvent(MPosControllerPrinter.this, readData));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mServiceManager.setProcess(MPosProcess.PROCESS_NONE);
							break;
						
							
						case MPosProcess.PROCESS_CHECK_CONNECTED_PRINTER_CODEPAGE:
							if(readData[0] == '_') {
								mServiceManager.setProcess(MPosProcess.PROCESS_NONE);
								
								String value = "";
								
								for(int i=1; i<readData.length; i++) {
									value += new String(readData, i, 1);
								}								
								
								value = value.trim();

								mServiceManager.setCodepage(value);
							}
							
						default:
							break;
					}
					break;
			}
			
			return false;
		}
		
	});
	
	protected class MPosControllerPrinterCallbacks implements EventCallbacks {
		public MPosControllerDevices getEventSource() {
			return MPosControllerPrinter.this;
		}

		@Override
		public void fireDataEvent(DataEvent e) {
			synchronized (dataListeners) {
				for (int x = 0; x < dataListeners.size(); x++) {
					DataListener dataListener = (DataListener) dataListeners.elementAt(x);
					dataListener.dataOccurred(e);
				}
			}
		}

		@Override
		public void fireDirectIOEvent(DirectIOEvent e) {
			synchronized (directIOListeners) {
				for (int x = 0; x < directIOListeners.size(); x++) {
					DirectIOListener directIOListener = (DirectIOListener) directIOListeners.elementAt(x);
					directIOListener.directIOOccurred(e);
				}
			}
		}
		
		@Override
		public void fireErrorEvent(ErrorEvent e) {
			synchronized (errorListeners) {
				for (int x = 0; x < errorListeners.size(); x++) {
					ErrorListener errorListener = (ErrorListener) errorListeners.elementAt(x);
					errorListener.errorOccurred(e);
				}
			}
		}

		@Override
		public void fireOutputCompleteEvent(OutputCompleteEvent e) {
			synchronized (outputCompleteListeners) {
				for (int x = 0; x < outputCompleteListeners.size(); x++) {
					OutputCompleteListener outputCompleteListener = (OutputCompleteListener) outputCompleteListeners.elementAt(x);
					outputCompleteListener.outputCompleteOccurred(e);
				}
			}
		}
		
		@Override
		public void fireStatusUpdateEvent(StatusUpdateEvent e) {
			synchronized (statusUpdateListeners) {
				for (int x = 0; x < statusUpdateListeners.size(); x++) {
					StatusUpdateListener statusUpdateListener = (StatusUpdateListener) statusUpdateListeners.elementAt(x);
					statusUpdateListener.statusUpdateOccurred(e);
				}
			}
		}
	}
}
