package com.dalvenix.gogotalk.util.gifcacheview;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.URL;

/**
 * ImageView that draws an animated GIF through Movie. Without an exact size it measures to the
 * GIF's own size.
 */
public class GifImageView extends AppCompatImageView
{
	Movie movie;
	
	private int m_nMovieWidth = 0;
	private int m_nMovieHeight = 0;
	
	/**
	 * Only a URL download sets this. showGifWithData does not, so a GIF shown from cached bytes
	 * leaves it unchanged.
	 */
	private byte[] m_barrGifData = null;
	
	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		movie = null;
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public GifImageView(Context context) {
		super(context);
	}

	public void showGifWithUrl(String p_strGifUrl) {
		showGifWithUrl(p_strGifUrl, null);
	}

	public void showGifWithUrl(final String p_strGifUrl, String p_strProgressMessage) {
		showGifWithUrl(p_strGifUrl, p_strProgressMessage, null);
	}

	// 주어진 GIF URL 을 화면에 표시한다. (URL, 다운로드 중에 표시할 메시지, 다운로드가 끝났을 때 결과를 돌려받을 핸들러)
	public void showGifWithUrl(final String p_strGifUrl, String p_strProgressMessage, final Handler p_hDownloadFinished)
	{
		// 다운로드가 시작됐으므로 다운로드 진행 다이얼로그를 추가한다. (요청시에만)
		final ProgressDialog w_dlgProgress = (p_strProgressMessage != null) ? ProgressDialog.show(getContext(), null, p_strProgressMessage) : null;
		// Bound to the calling thread's Looper, so this must be called from the UI thread. Results
		// are posted back through it.
		final Handler w_uiHandler = new Handler();
		
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					// URL 로부터 다운로드를 한다.
					URL w_urlGifLocation = new URL(p_strGifUrl);
					DataInputStream w_istream = new DataInputStream(w_urlGifLocation.openStream());
					ByteArrayOutputStream w_baos = new ByteArrayOutputStream();
					try
					{
						int w_nReadSize = 0;
						// The file is read in 64 KB chunks and held entirely in memory.
						byte[] w_barrBuffer = new byte[65535];
						while ((w_nReadSize = w_istream.read(w_barrBuffer)) != -1)
							w_baos.write(w_barrBuffer, 0, w_nReadSize);
						w_baos.flush();
					}
					finally
					{
						w_istream.close();
					}
					final byte[] w_barrGifData = w_baos.toByteArray();
					m_barrGifData = w_barrGifData;

					w_baos.close();

					// Showing the GIF, sending the result message and hiding the dialog all run on
					// the UI thread, after m_barrGifData is set.
					w_uiHandler.post(new Runnable() {
						@Override
						public void run()
						{
							// 화면에 GIF 를 표시한다.
							showGifWithData(w_barrGifData);

							// 다운로드 결과를 되돌려 준다.
							if (p_hDownloadFinished != null)
								p_hDownloadFinished.obtainMessage(0, w_barrGifData).sendToTarget();

							// 다운로드가 끝났으므로 다운로드 진행 다이얼로그를 제거한다.
							if (w_dlgProgress != null)
								w_dlgProgress.dismiss();
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();

					// On any failure only the dialog is removed. The result handler gets no
					// message, so nothing is cached.
					w_uiHandler.post(new Runnable() {
						@Override
						public void run()
						{
							// 다운로드가 끝났으므로 다운로드 진행 다이얼로그를 제거한다.
							if (w_dlgProgress != null)
								w_dlgProgress.dismiss();
						}
					});
				}
			}
		}).start();
	}

	// 주어진 GIF 데이터를 화면에 표시한다. 유효한 GIF 데이터인지 여부를 돌려준다.
	public boolean showGifWithData(byte[] p_barrGifData)
	{
		// 주어진 데이터로부터 GIF 를 생성한다. 유효한 GIF 데이터가 아니라면,
		movie = Movie.decodeByteArray(p_barrGifData, 0, p_barrGifData.length);
		// If the data can't be decoded, movie stays null and onDraw draws nothing. The size fields
		// keep their old values.
		if (movie == null)
			return false;
		
		m_nMovieWidth = movie.width();
		m_nMovieHeight = movie.height();
		
		// The GIF size changed, so the view is measured again before it is redrawn.
		requestLayout();
		invalidate();
		
		return true;
	}
	
	// 이 뷰에 적용된 GIF 데이터를 구한다.
	public byte[] getGifData()
	{
		return m_barrGifData;
	}
	
	// 모양(사이즈) 측정을 한다. (가로방향 모드, 세로방향 모드)
	@Override
	protected void onMeasure(int p_nWidthMeasureSpec, int p_nHeightMeasureSpec)
	{
		// 가로방향에 대한 모양 측정을 한다. 사용할 모양에 대한 모드가 명시되면,
		if (MeasureSpec.getMode(p_nWidthMeasureSpec) == MeasureSpec.EXACTLY)
			p_nWidthMeasureSpec = MeasureSpec.getSize(p_nWidthMeasureSpec);
		else if (MeasureSpec.getMode(p_nWidthMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(p_nWidthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			p_nWidthMeasureSpec = m_nMovieWidth;

		// 세로방향에 대한 모양 측정을 한다. 사용할 모양에 대한 모드가 명시되면,
		if (MeasureSpec.getMode(p_nHeightMeasureSpec) == MeasureSpec.EXACTLY)
			p_nHeightMeasureSpec = MeasureSpec.getSize(p_nHeightMeasureSpec);
		else if (MeasureSpec.getMode(p_nHeightMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(p_nHeightMeasureSpec) == MeasureSpec.UNSPECIFIED)
			p_nHeightMeasureSpec = m_nMovieHeight;

		// 뷰의 모양 측정값을 설정한다.
		setMeasuredDimension(p_nWidthMeasureSpec, p_nHeightMeasureSpec);
	}

	// 레이아웃을 한다. (레이아웃 변경 여부, 좌측 경계, 상단 경계, 우즉 경계, 하단 경계)
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}
	
	/**
	 * Uptime of the first draw; 0 means the animation has not started yet.
	 */
	private long mMovieStart;
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// 시간을 구한다.
		long now = SystemClock.uptimeMillis();

		// 시작 시간을 초기화한다.
		if (mMovieStart == 0)
			mMovieStart = now;
		
		// GIF 의 진행시간을 계산한다.
		if (movie != null)
		{
			int nGifDuration = movie.duration();
			// A GIF with no timing reports 0, so a 3000 ms cycle avoids a modulo by zero.
			if(nGifDuration == 0)
				nGifDuration = 3000;
			// E.g. 7500 ms since start with a duration of 3000 gives frame time 1500.
			int nRelTime = (int)((now - mMovieStart) % nGifDuration);
			
			movie.setTime(nRelTime);
			
			// 캔버스에 직접 GIF 를 그려준다.
			try
			{
				// Centres the GIF; the offsets go negative when the view is smaller than the GIF.
				movie.draw(canvas, (getMeasuredWidth() - m_nMovieWidth) / 2, (getMeasuredHeight() - m_nMovieHeight) / 2);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// Invalidating on every draw keeps the animation running while a movie is set.
			invalidate();
		}
	}

}
