package lu.belviria.smartpostcard.features.basket;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.melnenix.djmlibraries.ui.ViewHolder;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Card;
import lu.belviria.smartpostcard.models.entity.Recipient;

/**
 * POJO that encapsulate and simplify the management of the list item
 * for the shopping cart.
 */
public class BasketItemView extends ViewHolder
{
    protected TextView mAddressFirst;
    protected TextView mAddressSecond;
    protected TextView mCountry;
    protected TextView mError;
    protected TextView mName;
    protected ImageView mPreview;
    protected TextView mSociety;

    /**
     * Every constructor calls initView, so the field lookups always match the inflated layout.
     */
    public BasketItemView(Context context)
    {
        super(context, R.layout.mp_item_basket);
        initView();
    }

    public BasketItemView(Context context, ViewGroup parent)
    {
        super(context, R.layout.mp_item_basket, parent);
        initView();
    }

    public BasketItemView(View view)
    {
        super(view);
        initView();
    }

    /**
     * Initialise l'affichage
     */
    private void initView()
    {
        mPreview = (ImageView) findViewById(R.id.mp_item_basket_imageview);
        mName = (TextView) findViewById(R.id.mp_item_basket_name);
        mError = (TextView) findViewById(R.id.mp_item_basket_error);
        mSociety = (TextView) findViewById(R.id.mp_item_basket_society);
        mAddressFirst = (TextView) findViewById(R.id.mp_item_basket_address_first);
        mAddressSecond = (TextView) findViewById(R.id.mp_item_basket_address_second);
        mCountry = (TextView) findViewById(R.id.mp_item_basket_address_country);
    }

    /**
     * Efface tout pour un réinitialisation
     */
    public void clear()
    {
        // Resets every field so a reused row shows nothing from the card it showed before.
        setError(false);
        setName(null);
        setAddressFirst(null);
        setAddressSecond(null);
        setCountry(null);
        setSociety(null);
    }

    /**
     * Configure la premiere ligne de l'adresse avec la chaine donnee
     * @param first La premiere ligne de l'adresse du destinataire
     */
    public void setAddressFirst(String first)
    {
        // An empty string hides the line instead of leaving a blank row.
        if(mAddressFirst != null && !TextUtils.isEmpty(first))
        {
            mAddressFirst.setText(first);
            mAddressFirst.setVisibility(View.VISIBLE);
        }
        else
        {
            mAddressFirst.setVisibility(View.GONE);
        }
    }

    /**
     * Cette ligne est formée de la concaténation de la rue et du numéro
     * @param first La rue
     * @param second Le numéro
     */
    public void setAddressFirst(String first, String second)
    {
        // The separator is always added, so the result is never empty and the line is always
        // shown; for example, ("", "") gives " ".
        setAddressFirst(first+" "+second);
    }

    /**
     * Configure la deuxieme ligne de l'adresse avec la chaine donnee
     * @param second La deuxieme ligne de l'adresse du destinataire
     */
    public void setAddressSecond(String second)
    {
        if(mAddressSecond != null && !TextUtils.isEmpty(second))
        {
            mAddressSecond.setText(second);
            mAddressSecond.setVisibility(View.VISIBLE);
        }
        else
        {
            mAddressSecond.setVisibility(View.GONE);
        }
    }

    /**
     * Cette ligne est formée de la concaténation du code postal et de la localite
     * @param first  Le code postal
     * @param second La localite
     */
    public void setAddressSecond(String first, String second)
    {
        setAddressSecond(first+" "+second);
    }

    /**
     * Configure l'objet à partir de la carte donnée
     * @param card Une carte Smartpostacrd
     */
    public void setCard(Card card)
    {
        // card.saved_picture_path is relative to the saved-picture folder and is resolved against
        // it here.
        setPreview(Uri.fromFile(new File(SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().getSavedPicturePath(),card.saved_picture_path)));
    }

    /**
     * Configure le pays avec la chaine donnee
     * @param country Le pays de l'adresse du destinataire
     */
    public void setCountry(String country)
    {
        if(mCountry != null && !TextUtils.isEmpty(country))
        {
            mCountry.setText(country);
            mCountry.setVisibility(View.VISIBLE);
        }
        else
        {
            mCountry.setVisibility(View.GONE);
        }
    }

    /**
     * Configure l'objet à partir du curseur donné
     * @param cursor Un curseur provenant d'une carte smartpostcard
     */
    public void setCursor(Cursor cursor)
    {
        // Only the preview comes from the card row; name, address and error come from
        // setRecipients.
        setCard(new Card(cursor));
    }

    /**
     * Controle l'affichage du message d'erreur
     * @param haveError true si on veut afficher le message d'erreur, false autrement
     */
    public void setError(boolean haveError)
    {
        if(haveError)
        {
            mError.setVisibility(View.VISIBLE);
        }
        else
        {
            mError.setVisibility(View.GONE);
        }
    }

    /**
     * Configure le nom avec la chaine donnee
     * @param name Le nom du destinataire
     */
    public void setName(String name)
    {
        if(name != null && !TextUtils.isEmpty(name))
        {
            mName.setText(name);
            mName.setVisibility(View.VISIBLE);
        }
        else
        {
            mName.setVisibility(View.GONE);
        }
    }

    /**
     * Cette ligne est formée de la concaténation du prénom et du nom
     * @param first Le prénom
     * @param second Le nom
     */
    public void setName(String first, String second)
    {
        setName(first+" "+second);
    }

    /**
     * Configura l'apercu de la bonne carte postale
     *
     * @param postcard bitmap a afficher dans la liste
     */
    public void setPreview(Bitmap postcard)
    {
        // Drawing a recycled bitmap throws, so it is skipped and the previous image stays.
        if(!postcard.isRecycled())
        {
            mPreview.setImageBitmap(postcard);
        }
    }

    /**
     * Configura l'apercu de la bonne carte postale
     *
     * @param postcard drawable a afficher dans la liste
     */
    public void setPreview(Drawable postcard)
    {
        mPreview.setImageDrawable(postcard);
    }

    /**
     * Configura l'apercu de la bonne carte postale
     *
     * @param uri vers la carte postale
     */
    public void setPreview(Uri uri)
    {
        // The image loads asynchronously into mPreview with the small-preview display options.
        ImageLoader.getInstance().displayImage(uri.toString(),mPreview,SmartPostcardApplication.getCurrent().getDisplayImageOptionsForSmallPreview());
    }

    /**
     * Configure l'objet à partir du recipient donné
     * @param recipient Le destinataire
     */
    public void setRecipient(Recipient recipient)
    {
        // A null recipient leaves the fields as clear() left them.
        if(recipient != null)
        {
            setName(recipient.first_name,recipient.last_name);
            setSociety(recipient.society);
            // The box is always appended; street "S", number "N" and box "B" give "S N B".
            setAddressFirst(recipient.street+" "+recipient.number+" "+recipient.box);
            setAddressSecond(recipient.zip+" "+recipient.city);
            setCountry(recipient.country);
        }
    }

    /**
     * Configure l'objet à partir du recipient donné
     * @param recipient Le destinataire
     */
    public void setRecipientSampleWithNumber(Recipient recipient, int count)
    {
        // count includes the recipient shown, so 3 recipients give "+ 2" plus the localized label,
        // shown in the society field. The address lines stay hidden from clear().
        setName(recipient.first_name,recipient.last_name);
        setSociety("+ "+String.valueOf(count-1) +" "+getString(R.string.mp_basket_recipient_item_other));
    }

    /**
     * Configure l'objet a partir du curseur des destinataires fourni en argument
     * @param cursor Un curseur de la DB provenant de la query des destinataires d'une carte
     */
    public void setRecipients(Cursor cursor)
    {
        // Clear first because the row is reused; only the fields set below stay visible.
        clear();

        if(cursor != null)
        {
            // Only the first recipient row is read; the others are only counted.
            if(cursor.moveToNext())
            {
                Recipient recipient = new Recipient(cursor);
                // The recipient row stores a country code, which is replaced here by the country
                // name for the current context.
                recipient.country = SmartPostcardContentProvider.QueryCountry.getCountryByCode(getContext().getContentResolver(), recipient.country).getCountry(getContext());
                // getCount is the total number of rows, whatever the cursor position.
                if(cursor.getCount() > 1)
                {
                    setRecipientSampleWithNumber(recipient,cursor.getCount());
                }
                else
                {
                    setRecipient(recipient);
                }
            }
            else
            {
                // A card with no recipient is shown as an error.
                setError(true);
            }

            // This method closes the cursor it receives, so the caller must not use it afterwards.
            cursor.close();
        }
        else
        {
            setError(true);
        }
    }

    /**
     * Configure la society avec la chaine donnee
     * @param society La society du destinataire
     */
    public void setSociety(String society)
    {
        if(mSociety != null && !TextUtils.isEmpty(society))
        {
            mSociety.setText(society);
            mSociety.setVisibility(View.VISIBLE);
        }
        else
        {
            mSociety.setVisibility(View.GONE);
        }
    }
}
